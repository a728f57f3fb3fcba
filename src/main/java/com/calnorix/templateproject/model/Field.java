package com.calnorix.templateproject.model;

import java.io.Serializable;

/**
 * A text field of the configuration sent by the server.
 */
public class Field implements Serializable {
}
