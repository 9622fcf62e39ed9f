package com.galvalia.screenshare.premium.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.premium.download.SearchScorer;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class StatusCodesDataTest {

    /** Success and client/server errors end a download; 194 (retry) and others do not. */
    @Test
    public void completedStatusesAreSuccessAndErrors() {
        assertTrue(StatusCodes.isStatusCompleted(200));
        assertTrue(StatusCodes.isStatusCompleted(299));
        assertTrue(StatusCodes.isStatusCompleted(404));
        assertTrue(StatusCodes.isStatusCompleted(599));
        assertFalse(StatusCodes.isStatusCompleted(194));
        assertFalse(StatusCodes.isStatusCompleted(199));
        assertFalse(StatusCodes.isStatusCompleted(300));
        assertFalse(StatusCodes.isStatusCompleted(600));
    }

    /** A match at the end of the title, and a body that is only the query, count once each. */
    @Test
    public void searchScoreCountsMatchesAtTheEnd() {
        assertEquals(2.0f * 1 + 1.0f * 1, new SearchScorer("news", "Latest news", "News", 1).getScore(), 0f);
    }
}
