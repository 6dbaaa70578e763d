/*
 * Gson adapter that parses a JSON string into a Date in UTC with StringUtils.DATE_FORMAT. It
 * returns null instead of throwing when the text does not parse.
 */
package com.torreria.android.piinternallibs.data.location.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.torreria.android.piinternallibs.util.StringUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date>
{
  @Override
  public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
  {
    String dateString = json.getAsString();
    // A value with no dot gets ".000Z" appended so that it fits the pattern with milliseconds. A
    // value that already contains a dot is parsed unchanged.
    if (dateString.contains(".") == false)
      dateString += ".000Z";
    // A fresh formatter per call means no SimpleDateFormat instance, which is not thread-safe, is
    // shared between calls.
    SimpleDateFormat df = new SimpleDateFormat(StringUtils.DATE_FORMAT, Locale.US);
    df.setTimeZone(TimeZone.getTimeZone("UTC"));
    try
    {
      return df.parse(dateString);
    }
    catch (ParseException ignored) {}
    return null;
  }
}
