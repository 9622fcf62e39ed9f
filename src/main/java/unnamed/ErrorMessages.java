/*
 * Maps an integer result code to its constant-style name for logs or messages. Code 1 is success,
 * and -1 to -8 and -9999 are named errors. Any other code yields a text that carries the code, so
 * 42 gives "ErrorCode does not exist: 42".
 */
package unnamed;

public class ErrorMessages {
    public static String errorMessage(int code) {
    	String ret = "ErrorCode does not exist: "+code;
    	switch (code) {
	    	case 1:
	    		ret = "SUCCESS";
	    		break;
			case -1:
				ret = "ERROR_NOT_CONNECTED";
				break;
			case -2:
				ret = "ERROR_NOT_IN_SYNC_MODE";
				break;
			case -3:
				ret = "ERROR_SERVICE_OFF";
				break;
			case -4:
				ret = "ERROR_BUFFER_FULL";
				break;
			case -5:
				ret = "ERROR_NOT_REGISTER";
				break;
			case -6:
				ret = "ERROR_WRONG_REMOTE_PACKAGENAME";
				break;
			case -7:
				ret = "ERROR_ARGUMENTS_INVALID";
				break;
			case -8:
				ret = "ERROR_SYSTEM_ERROR";
				break;
	    	case -9999:
	    		ret = "ERROR_UNKNOWN";
	    		break;
    	}
        return ret;
    }
    

}
