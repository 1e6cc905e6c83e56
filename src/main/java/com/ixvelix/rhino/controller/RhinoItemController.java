/*
 * A REST controller with a logger but no request mappings, so it serves no endpoints.
 */
package com.ixvelix.rhino.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RhinoItemController {

    private static final Logger log = LoggerFactory.getLogger(RhinoItemController.class);

}
