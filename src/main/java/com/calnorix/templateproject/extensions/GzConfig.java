package com.calnorix.templateproject.extensions;

/**
 * Base of the application's configuration model.
 */
public class GzConfig extends BaseModel {
}
