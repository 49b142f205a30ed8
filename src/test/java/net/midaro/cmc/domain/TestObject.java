package net.midaro.cmc.domain;

import java.io.Serializable;

/**
 * Small serializable object graph for TestSerialCompare: a string, a number and a child.
 */
public class TestObject implements Serializable {

	/**
	 * A fixed serialVersionUID keeps streams written earlier readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String testString;
	private int testNumber;
	/**
	 * null when there is no child. Setting it builds a nested graph to compare.
	 */
	private TestObject childObject;

	public TestObject(String testString, int testNumber) {
		this.testString = testString;
		this.testNumber = testNumber;
	}

	public TestObject getChildObject() {
		return childObject;
	}

	public void setChildObject(TestObject childObject) {
		this.childObject = childObject;
	}

	public void setTestString(String testString) {
		this.testString = testString;
	}
}
