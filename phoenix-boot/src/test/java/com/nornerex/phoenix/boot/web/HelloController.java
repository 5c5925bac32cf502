/*
 * Controller for the test web module; a request of any method to /hello gets the body "hello web".
 */
package com.nornerex.phoenix.boot.web;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class HelloController {

    @ResponseBody
    @RequestMapping("/hello")
    public String hello() {
        return "hello web";
    }
}
