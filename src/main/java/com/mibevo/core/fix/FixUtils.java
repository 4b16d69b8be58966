/*
 * Helpers for FIX text in which the two characters "^A" stand for the SOH delimiter: conversion to
 * and from real SOH bytes, parsing a tag map, and field-by-field comparison of two messages. The
 * comparison methods split on the literal text "^A", so they expect the readable form, not SOH
 * bytes.
 */
package com.mibevo.core.fix;

import com.mibevo.core.util.ByteArray;

import java.util.HashMap;

@SuppressWarnings({"unchecked"})
public class FixUtils {
  protected static final String pairDelim = ":";
  protected  static final String tagDelim = "=";

  public static String convertToFixString(String msg)
  {
    if (msg == null) return msg;
    String pre = "^A";
    byte[] out = new byte[1];
    out[0] = 1;
    String post = new String(out);
    msg = msg.replace(pre, post);
    return msg;
  }

  // Parses pairs such as "35=8:49=9" into 35→8 and 49→9; a non-numeric part throws
  // NumberFormatException, and a pair without '=' throws on vals[1].
  public static void getTagMap(String tagString, HashMap<Short,Short> tagMap)
  {
    String[] pairs = tagString.split(pairDelim);
    for (String pair : pairs)
    {
      String[] vals = pair.split(tagDelim);
      tagMap.put(new Short(vals[0]),new Short(vals[1]));
    }
  }

  public static boolean compareFixMessageSizes(String msg1,String msg2)
  {
    // The backslash escapes the regex caret, so this splits on the literal text "^A".
    String[] tok1 = msg1.split("\\"+"^A");
    String[] tok2 = msg2.split("\\"+"^A");
    return (tok1.length == tok2.length);
  }

  public static boolean compareFixMessages(String msg1,String msg2, short[] ignoreTags)
  {
    String[] tok1 = msg1.split("\\"+"^A");
    String[] tok2 = msg2.split("\\"+"^A");
    if (tok1.length != tok2.length) return false;

    int position = 0;
    boolean matching = true;
    do
    {
      String t1 = tok1[position];
      String t2 = tok2[position];
      if (!t1.equals(t2))
      {
        // the two fix strings do not match.
        // Now check if they share the same ignored tag.
        matching = false;
        for (int i = 0; i < ignoreTags.length; i++)
        {
          String tag = Short.toString(ignoreTags[i]) +"=";
          // A differing field is accepted only when both fields carry the same ignored tag, so
          // ignored values may differ but the fields must still line up by position.
          if (t1.startsWith(tag) && t2.startsWith(tag))
          {
            matching = true;
            break;
          }
        }
      }
      if (!matching)
      {
        break;
      } else
      {
         position++;
      }
    } while (position < tok1.length);
    return matching;
  }

  // Unlike compareFixMessages, ignored fields are skipped on each side independently, so they may
  // appear in only one message; the loop ends when either side runs out, so extra trailing fields
  // in the longer message are not compared.
  public static boolean conpareFixMsg(String msg1, String msg2, short[] ignoreTags)
  {
    HashMap<String, String> ignoreTagMap = new HashMap<String,String>();

    for (short tag : ignoreTags)
    {
      ignoreTagMap.put(""+tag, ""+tag);
    }
    String[] tok1 = msg1.split("\\"+"^A");
    String[] tok2 = msg2.split("\\"+"^A");
    int i = 0;
    int j = 0;
    while( i  < tok1.length && j < tok2.length)
    {
      int index1 = tok1[i].indexOf('=');
      int index2 = tok2[j].indexOf('=');
      String tag1 = tok1[i].substring(0,index1);
      String value1 = tok1[i].substring(index1+1);
      String value2 = tok2[j].substring(index2+1);
      String tag2= tok2[j].substring(0,index2);
      if (ignoreTagMap.get(tag1 ) != null)
      {
          i++;
      } else if (ignoreTagMap.get(tag2 ) != null)
      {
          j++;
      } else if (!tag1.equals(tag2))
      {
        System.out.println("tag1="+tag1+",tag2="+tag2);
        return false;
      } else if (!value1.equals(value2))
      {
        System.out.println("tag1="+tag1+",value1="+value1+",tag2="+tag2+",value2="+value2);
        return false;
      } else
      {
        i++;j++;
      }
    }
    return true;
  }
  
  // Utility method to convert the ByteArray to a string representing the FIX msg.
  private static StringBuffer buffer = new StringBuffer();
  // Synchronized because every call reuses the one static buffer. Bytes from position to limit are
  // read straight from the backing array, leaving the position as it was, and each byte 1 is shown
  // as "^A".
  public static synchronized String getFixMsgAsString(ByteArray array)
  {
    buffer.setLength(0);
    byte[] byteArray = array.array();
    for (int i= array.position(); i < array.limit(); i++)
    {
      if (byteArray[i] == 1) // FIX field delimiter
      {
        buffer.append("^A");
      }
      else
      {
        buffer.append((char)byteArray[i]);
      }
    }

    return buffer.toString();
  }

  public static ByteArray getFixMsgAsByteArray(String msg)
  {
    // Allocates msg.length() bytes; the conversion replaces each two-character "^A" with one
    // character, so the converted text is never longer than msg.
    ByteArray ba = ByteArray.allocate(msg.length());
    ba.putString(FixUtils.convertToFixString(msg)).flip();
    return ba;
  }
}
