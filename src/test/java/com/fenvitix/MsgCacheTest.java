/*
 * Checks MsgCache on a temporary folder. Two batches are saved out of order, the stored file is
 * checked for plain text, one message is updated, and the read-back must come in ascending id
 * order with its fields and JSON content intact.
 */
package com.fenvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvitix.api.customer.INTLCustomerMessage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgCacheTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Builds a user message with the given id, type and content; content is a String for text and
     * a JSONObject for a satisfaction survey.
     */
    private static INTLCustomerMessage msg(String id, String type, Object content) {
        INTLCustomerMessage m = new INTLCustomerMessage();
        m.MsgId = id;
        m.MsgType = type;
        m.FromType = "user";
        m.Content = content;
        return m;
    }

    @Test
    public void savesEncryptedAndReadsBackInIdOrder() throws Exception {
        // The cache root is the temporary folder, which JUnit removes after the test.
        MsgCache cache = new MsgCache(dir.getRoot().getPath());
        JSONObject survey = new JSONObject("{\"sessionid\":\"s1\",\"result\":\"\"}");
        // The first batch, saved as 0003 then 0002, returns "0002".
        assertEquals("0002", cache.saveMsgs("u1", Arrays.asList(msg("0003", "text", "third"), msg("0002", "satisfaction", survey))));
        cache.saveMsgs("u1", Arrays.asList(msg("0001", "text", "first")));
        // The messages land in a file named after the user id plus ".txt", which must not contain
        // the message text in plain form.
        assertFalse(new String(Files.readAllBytes(new File(dir.getRoot(), "u1.txt").toPath())).contains("third"));
        // After the second batch holds only 0001, the cache reports "0001".
        assertEquals("0001", cache.getLocalMaxSeq("u1"));

        // put returns the same survey object with result "4", so the update replaces message
        // 0002's content.
        cache.updateMsg("u1", msg("0002", "satisfaction", survey.put("result", "4")));
        List<INTLCustomerMessage> read = cache.getMsgs("u1");
        // Three messages come back sorted 0001, 0002, 0003, whatever order they were saved in.
        assertEquals(3, read.size());
        assertEquals("first", read.get(0).Content);
        // The satisfaction content is read back as a JSONObject holding the updated result.
        assertEquals("4", ((JSONObject) read.get(1).Content).getString("result"));
        assertEquals("third", read.get(2).Content);
        assertEquals("user", read.get(2).FromType);
    }
}
