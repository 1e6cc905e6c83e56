/*
 * Empty Lombok @Data class; it holds no configuration values.
 */
package com.ixvelix.rhino.config;

import lombok.Data;

@Data
public class RhinoConfig {
}
