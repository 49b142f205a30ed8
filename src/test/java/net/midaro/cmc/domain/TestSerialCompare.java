/*
 * Checks that Java serialization of a parent object with one child gives equal output for equal
 * state, and different output once the child's string changes.
 */
package net.midaro.cmc.domain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import junit.framework.TestCase;

public class TestSerialCompare extends TestCase {

	private TestObject getTestObject(){
		TestObject result = new TestObject("Test Me!",500);
		result.setChildObject(new TestObject("A Child",600));
		
		return result;
	}
	
	public void testSerialCompare(){
		TestObject object = this.getTestObject();
		
		try {
			ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
			// Each write uses a fresh ObjectOutputStream with its own header and handle table, so
			// the two outputs can match byte for byte.
			ObjectOutput out1 = new ObjectOutputStream(bos1);
			out1.writeObject(object);
			// Closing flushes the object stream's buffered bytes into the byte array before it is
			// read.
			out1.close();
			
			String str1 = bos1.toString();
			
			ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
			ObjectOutput out2 = new ObjectOutputStream(bos2);
			out2.writeObject(object);
			out2.close();
			
			String str2 = bos2.toString();
			
			assertEquals(str1,str2);
			
			object.getChildObject().setTestString("Child changed");
			
			ByteArrayOutputStream bos3 = new ByteArrayOutputStream();
			ObjectOutput out3 = new ObjectOutputStream(bos3);
			out3.writeObject(object);
			out3.close();
			
			String str3 = bos3.toString();
			assertFalse(str2.equals(str3));

		} catch (IOException e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Prints each code from 32 to 127 with its character, for example 65 A, and asserts nothing.
	 */
	public void testCharMap(){
		for (int i = 32; i < 128; i++) {
			System.out.printf("%s %s\n", i,(char)i);
		}
	}

}
