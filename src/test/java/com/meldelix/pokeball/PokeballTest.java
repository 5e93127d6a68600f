/*
 * Checks that the Pokeball singleton reads a base64 payload from a deep link's "pikachu" query
 * parameter and gives out its key/value pairs only when the caller's secret matches the signature
 * in the payload. A wrong secret yields "" and "{}" instead of an error. The singleton keeps the
 * last link it accepted, so a link it rejects leaves the earlier values in place.
 */
package com.meldelix.pokeball;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PokeballTest {
    @Test
    public void valuesOnlyWithTheRightSign() {
        // base64("uid=7&name=ash;sign=" + md5("uid=7&name=ash" + "s3cret"))
        String p = "dWlkPTcmbmFtZT1hc2g7c2lnbj04MGJhMDhjNTkwNDUxMjQ2YjNjNDIxNTg3NDdjZWI0OQ==";
        // Uri.encode escapes the base64 padding so the whole payload stays one query value.
        Pokeball.getInstance().setValue(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?pikachu=" + Uri.encode(p))));
        assertEquals("7", Pokeball.getInstance().getValue("uid", "s3cret"));
        assertEquals("", Pokeball.getInstance().getValue("missing", "s3cret"));
        assertEquals("{\"uid\":\"7\",\"name\":\"ash\"}", Pokeball.getInstance().getJsonMap("s3cret"));
        assertEquals("", Pokeball.getInstance().getValue("uid", "wrong"));
        assertEquals("{}", Pokeball.getInstance().getJsonMap("wrong"));
    }

    @Test
    public void badLinkIsIgnoredAndParamsAreDecoded() {
        // base64("uid=7&vip&name=ash%20k&k=a=b;sign=" + md5("uid=7&vip&name=ash%20k&k=a=b" + "s3cret"))
        String p = "dWlkPTcmdmlwJm5hbWU9YXNoJTIwayZrPWE9YjtzaWduPTIzOWMyNDVhY2I1OGI1ODAwZmI3ZWIwMTgxNDIxYjcz";
        Pokeball.getInstance().setValue(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?pikachu=" + Uri.encode(p))));
        // This payload does not decode, so it is ignored and the values from the previous link are
        // still served.
        Pokeball.getInstance().setValue(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?pikachu=not-base64%21")));
        // Flags with no '=' map to "", %20 is decoded to a space, and only the first '=' splits a
        // pair, so k keeps "a=b".
        assertEquals("{\"uid\":\"7\",\"vip\":\"\",\"name\":\"ash k\",\"k\":\"a=b\"}",
                Pokeball.getInstance().getJsonMap("s3cret"));
    }
}
