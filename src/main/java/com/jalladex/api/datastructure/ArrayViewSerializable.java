/*
 * pView is transient, so a deserialized instance always has it null.
 */
package com.jalladex.api.datastructure;

import android.view.View;

import java.io.Serializable;

public class ArrayViewSerializable implements Serializable{
	public transient View pView;
}
