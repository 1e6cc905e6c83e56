/*
 * Boots the Spring application and turns on scheduling, so any bean method marked @Scheduled runs
 * on its timer.
 */
package com.ixvelix.rhino;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class RhinoApplication {

    public static void main(String[] args) {
        SpringApplication.run(RhinoApplication.class, args);
    }
}
