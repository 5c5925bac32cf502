/*
 * Checks how ResultMessage turns into the http result types: a fresh message yields code "0" with
 * msg "success", a failed one yields code "1" with its own message, and the payload rides along as
 * data.
 */
package com.nornerex.phoenix.message;

import static org.junit.Assert.assertEquals;

import com.nornerex.phoenix.http.Response;
import com.nornerex.phoenix.http.ResponseData;

import org.junit.Test;

public class ResultMessageTest {

    @Test
    public void mapsSuccessAndFailure() {
        ResultMessage message = new ResultMessage();
        message.setObj("payload");
        Response ok = message.toResponse();
        assertEquals("0", ok.getCode());
        assertEquals("success", ok.getMsg());

        message.setSuccess(false);
        message.setMsg("broken");
        ResponseData<?> failed = message.toResonseData();
        assertEquals("1", failed.getCode());
        assertEquals("broken", failed.getMsg());
        assertEquals("payload", failed.getData());
    }
}
