/*
 * Wraps one View so it can travel in a Parcel: writeToParcel stores it with writeValue, and the
 * private constructor, reached only through CREATOR, reads it back with readValue in the same
 * single-value order.
 */
package com.jalladex.api.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class ArrayViewParcelable implements Parcelable
{
	private View mView;
	
	@Override
	public void writeToParcel(Parcel out, int flags){
		out.writeValue(mView);
	}	
	
	public static final Parcelable.Creator<ArrayViewParcelable> CREATOR = new Parcelable.Creator<ArrayViewParcelable>() {
		public ArrayViewParcelable createFromParcel(Parcel in) {
			return new ArrayViewParcelable(in);
		}

		public ArrayViewParcelable[] newArray(int size) {
			return new ArrayViewParcelable[size];
		}
	};
	
	private ArrayViewParcelable(Parcel in) 
	{
		mView = (View)in.readValue(null);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}	

}
