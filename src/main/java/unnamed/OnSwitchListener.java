package unnamed;

/**
 * Told by SlipButton when the user moves the switch to the other state.
 */
public interface OnSwitchListener {
	void onSwitchChanged(boolean on);
}
