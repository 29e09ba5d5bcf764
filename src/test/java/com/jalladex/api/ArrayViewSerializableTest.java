/*
 * Checks that an ArrayViewSerializable holding a View can go through Java serialization, as an
 * Intent extra needs; the test passes when writeObject throws nothing.
 */
package com.jalladex.api;

import android.view.View;

import com.jalladex.api.datastructure.ArrayViewSerializable;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrayViewSerializableTest {
	@Test
	public void aHolderWithItsViewSetCanBePassedAsAnExtra() throws Exception {
		ArrayViewSerializable holder = new ArrayViewSerializable();
		holder.pView = new View(RuntimeEnvironment.getApplication());
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(holder);
	}
}
