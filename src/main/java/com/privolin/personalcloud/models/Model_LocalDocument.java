/*
 * Pairs a local File with a nullable Boolean checked flag.
 */
package com.privolin.personalcloud.models;

import java.io.File;

public class Model_LocalDocument {
	public File file;
	public Boolean isChecked;
}
