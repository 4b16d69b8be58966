/*
 * Reads a FIX message held in a ByteArray one field at a time. Each tag runs up to '=' and each
 * value up to the SOH byte 1, and a value can be read as a number, text, bytes or an FXAPrice.
 * Callers must alternate tag() with exactly one value or skip call, and the state field enforces
 * this by flipping between TAG and VALUE on every read. Reading advances the ByteArray's own
 * position, and init records that position and the limit so reset and rewind can return to the
 * start, or rewind to a position saved by markTag.
 */
package com.mibevo.core.fix;

import com.mibevo.core.tools.Exponent;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.ByteUtils;
import com.mibevo.core.util.FXAPrice;

public class FixMsgParser 
{
	/**
	 * TAG is 1 and VALUE is 0, so XOR-ing state with TAG swaps one for the other.
	 */
	public final static short TAG = 1;
	public final static short VALUE = 0;
	
	private ByteArray msg;
	private int mstart;
	private int mend;
	/**
	 * Holds TAG when a tag is expected next and VALUE when a value is; each read flips it before
	 * checking, so a call made out of order still changes it.
	 */
	private short state;
	/**
	 * Position saved by markTag, or -1 when none is set; rewind falls back to mstart when it is
	 * -1.
	 */
	private int mmark;
	
	public FixMsgParser()
	{	
	}
	
	public FixMsgParser(ByteArray msg)
	{
		init(msg);
	}
	
	/**
	 * Throws on null and starts in TAG state with no mark; the current position and limit become
	 * the bounds that reset later restores.
	 */
	final public void init(ByteArray msg)
	{
		if (msg == null)
			throw new IllegalArgumentException("ByteArray must be non null!");
		this.msg = msg;
		this.state = TAG;
		mmark = -1;
		mstart = msg.position();
		mend = msg.limit();
	}

	public boolean hasNext()
	{
		return msg.hasRemaining();
	}
	
	public short tag() throws Exception
	{
		// With state TAG the XOR gives VALUE and the read goes on; with state VALUE it gives TAG
		// and the call throws.
		if ((this.state ^= TAG) != VALUE)
			throw new Exception("Invalid state encountered, expected VALUE"); 
		short tag = 0;
		int end = 0;
		int start = msg.position();
		while(msg.get() != 61){};						// '='
		// Excludes the '=' just consumed, so for "35=" the range start..end covers "35" and the
		// tag is 35.
		end = msg.position() - 1;
		tag = ByteUtils.parseShort(msg.array(), start, end - start);
		return tag;
	}

	public byte valueAsByte() throws Exception
	{
		if ((this.state ^= TAG) != TAG)
			throw new Exception("Invalid state encountered, expected TAG"); 
		byte v =0;
		int start = msg.position();
		while(msg.get() != 1){};						// '^A'
		// Absolute get that returns the value's first byte and ignores the rest; for an empty
		// field this is the delimiter byte 1 itself.
		v = msg.get(start);
		return v;
	}
	public char valueAsChar() throws Exception
	{
		if ((this.state ^= TAG) != TAG)
			throw new Exception("Invalid state encountered, expected TAG"); 
		char v =0;
		int start = msg.position();
		while(msg.get() != 1){};						// '^A'
		v = (char)msg.get(start);
		return v;
	}
	
	public short valueAsShort() throws Exception
	{
		if ((this.state ^= TAG) != TAG)
			throw new Exception("Invalid state encountered, expected TAG"); 
		int end = 0;
		short tag = 0;
		int start = msg.position();
		while(msg.get() != 1){};						// '^A'
		end = msg.position() - 1;
		tag = ByteUtils.parseShort(msg.array(), start, end - start);
		return tag;
	}

	public int valueAsInt() throws Exception
	{	
		if ((this.state ^= TAG) != TAG)
			throw new Exception("Invalid state encountered, expected TAG"); 
		int end = 0;
		int v = 0;
		int start = msg.position();
		while(msg.get() != 1){}							// '^A'
		end = msg.position() - 1;
		v = ByteUtils.parseInt(msg.array(), start, end - start);
		return v;
	}

	
	public long valueAsLong() throws Exception
	{
		if ((this.state ^= TAG) != TAG)
			throw new Exception("Invalid state encountered, expected TAG"); 
		int end = 0;
		long v = 0;
		int start = msg.position();
		while(msg.get() != 1){}							// '^A'
		end = msg.position() - 1;
		v = ByteUtils.parseLong(msg.array(), start, end - start);
		return v;
	}

	public String valueAsString() throws Exception
	{
		if ((this.state ^= TAG) != TAG)
			throw new Exception("Invalid state encountered, expected TAG"); 
		int end = 0;
		int start = msg.position();
		while(msg.get() != 1){} ;						// '^A'
		end = msg.position() - 1;
		return new String(msg.array(),start, end - start);
	}
	
	public int valueAsArray(byte[] dest) throws Exception
	{
		return valueAsArray(dest, 0, dest.length);
	}
	
	public int valueAsArray(byte[] dest, int destOff, int destLength) throws Exception
	{
		if ((this.state ^= TAG) != TAG)
			throw new Exception("Invalid state encountered, expected TAG"); 
		int end = 0;
		int start = msg.position();
		while(msg.get() != 1){};						// '^A'
		end = msg.position() - 1;
		// destLength is compared as an end bound, so the space available is destLength - destOff;
		// with the one-argument overload that is dest.length.
		int len = end - start;
		// check to insure dest is big enough.
		if (len > destLength - destOff)
			throw new Exception("Insufficient buffer for data. offset="+destOff+"capacity="+destLength+"size available="+(destLength - destOff)+"size needed="+len);
		ByteUtils.arrayCopy(msg.array(), start, dest, destOff, len);
		return len;
			
	}

	public FXAPrice valueAsFXAPrice() throws Exception
	{
		if ((this.state ^= TAG) != TAG)
			throw new Exception("Invalid state encountered, expected TAG"); 
		int start = msg.position();
		// Absolute read, so the position does not move; a leading '-' or '+' only shifts start
		// past it, and '-' also sets negate.
		byte sign = msg.get(start);
		boolean negate = false;
		if (sign == '-')
		{	
			start++;
			negate = true;
		} else if (sign == '+')
		{	
			start++;
		}
		byte decimal = '.';
		while((decimal = msg.get()) != 46 && decimal != 1){}; // '.' or ^A
		int end = msg.position() - 1;
		short wlen = (short)(end - start);
		long whole = ByteUtils.parseLong(msg.array(), start, wlen);
		// No fraction: "42" gives whole 42, scaled by 10^DEFAULT_PRECISION and created at the
		// default precision.
		if (decimal == 1)
		{
			whole *= Exponent.pow10(FXAPrice.DEFAULT_PRECISION);
			FXAPrice price = FXAPrice.createFXAPrice(whole,FXAPrice.DEFAULT_PRECISION);
			return (negate) ? price.negate() : price;
		}
		start = msg.position();
		while(msg.get() != 1){}; // ^A 
		end = msg.position() - 1;
		short flen = (short)(end - start);
		long fract = ByteUtils.parseLong(msg.array(), start, flen);
		if (wlen + flen > 19)
			throw new Exception("value exceeds maximum number of digits for price.");

		// Joins the digits: "1.05" gives whole 1, fract 5 and flen 2, so basePrice = 1*100+5 =
		// 105, with flen keeping the leading zero's place.
		long basePrice = whole * Exponent.pow10(flen) + fract;
		short padding = 0; //padding required to right justfy the price with decimal point.
		// calculate the padding required to move decimal point to the right if required.
		if (FXAPrice.DEFAULT_PRECISION - flen >= 0)
			padding = (short)(FXAPrice.DEFAULT_PRECISION - flen);
		
		// normalize the precision to the default if required.
		if (flen < FXAPrice.DEFAULT_PRECISION )
			flen = FXAPrice.DEFAULT_PRECISION ;
		
		// A value with fewer fractional digits than the default is padded with zeros up to the
		// default precision; one with more keeps precision flen with no padding.
		FXAPrice price = FXAPrice.createFXAPrice( basePrice * Exponent.pow10(padding),flen);
		return (negate) ? price.negate() : price;
	}
	
	
	public FXAPrice valueAsFXAPrice(int scale) throws Exception{
		return new FXAPrice(valueAsString(),scale);
	}
	/**
	 * Same as the overload above but fills an existing FXAPrice instead of creating one.
	 */
	public void valueAsFXAPrice(int scale,FXAPrice price) throws Exception{
		price.set(valueAsString(),scale,6);
	}


	public short getState() {
		return state;
	}
	
	/**
	 * Restores the bounds taken by init and clears the mark, but leaves state unchanged.
	 */
	public void reset()
	{
		msg.position(mstart);
		msg.limit(mend);
		mmark = -1;
	}
	
	
	/**
	 * Returns to the marked position if one is set, otherwise to the start, and expects a tag
	 * next.
	 */
	public void rewind()
	{
		msg.position( (mmark != -1) ? mmark : mstart);
		state = TAG;
	}
	
	public void markTag() throws Exception
	{
		if (state != TAG)
			throw new Exception("Invalid mark state. State must be TAG.");
		mmark = msg.position();
	}
	
	public void skipValue() throws Exception
	{
		if ((this.state ^= TAG) != TAG)
			throw new Exception("Invalid state encountered, expected TAG"); 
		while(msg.get() != 1){}; // '^A'
	}
	
	/**
	 * Scans forward from the current position, skipping the values of other tags, and returns null
	 * when the tag is not found before the end.
	 */
	public String getValueFor(short tag) throws Exception
	{
		String result = null;
		while(hasNext())
		{
			short theTag = tag();
			if (theTag == tag)
			{
				result = valueAsString(); 
				break;
			}
			skipValue();
		}
		// The position goes back to the mark or start whether or not the tag was found, so
		// repeated lookups each begin there.
		rewind();
		return result;
	}
}
