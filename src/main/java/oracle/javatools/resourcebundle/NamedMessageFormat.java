package oracle.javatools.resourcebundle;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Simple Named Message Format that will format a pattern 
 * with a map of values. 
 * 
 * Given "{NAME} thank you for {THING}", the tokens NAME and THING
 * are looked up by name in the map of values and replaced with
 * the associated values.  A token whose value is null is
 * replaced with an empty string.
 */
public class NamedMessageFormat
{
    private final char[] _formatText;

    /**
     * Construct a NamedMessageFormat with a given pattern.  
     * The pattern must be specified in valid {KEY} format.
     * Text within curly braces will be used as the name
     * of the key to populate.
     * @param formatString
     */
    public NamedMessageFormat(String formatString)
    {
        if (formatString == null)
        {
            throw new NullPointerException();
        }
        _formatText = formatString.toCharArray();
    }


    /**
     * Same as format(parameters, 0).
     */
    public String format(Map<String,String> parameters)
    {
      return format(parameters, 0);
    }

    /**
     * Format the given map of parameters and return
     * the resulting String
     * @param parameters
     * @param parameterSize
     * @return the formatted message
     */
    public String format(Map<String,String> parameters, int parameterSize)
    {
        // parameterSize is not used. The map is copied into a HashMap, so a null map throws
        // NullPointerException there.
        return formatMsg(new String(_formatText), new HashMap<String,Object>(parameters));
    }

    /**
     * Named tokens are renumbered and then formatted. Example: "{NAME} thank you" with NAME=Bob
     * becomes "{0} thank you" with values [Bob], giving "Bob thank you".
     */
    public static String formatMsg(String message, Map<String,Object> parameters)
    {
        List preparedValues = new ArrayList<Object>();
        String preparedMsg = prepareMsg(message, parameters, preparedValues);
        Object[] vals = preparedValues.toArray();
        
        // When no key matched, the message is returned untouched, without passing through
        // MessageFormat.
        if (vals.length == 0)
        {
          return message;
        }
        
        String msgString = null;
        try 
        {
          msgString = MessageFormat.format(preparedMsg, vals);
        }
        catch (Exception ex)
        {
          // retry with doubled quotes collapsed to single quotes
          if (preparedMsg.indexOf("''") != -1)
          {
            preparedMsg = preparedMsg.replaceAll("''", "'");
            msgString = MessageFormat.format(preparedMsg, vals);
          }
          else
          {
            throw ex;
          }
        }
        return msgString; 
    }

    /**
     * Straight <code>{<name>}</code> substitution only, return the message with those replaced text tokens
     * @param message the message template
     * @param parameters the key values to use to replace the message tokens
     */
    public static String formatMsgPlain(String message, Map<String,Object> parameters)
    {
      // Literal replacement, with no quote or brace handling. A null map leaves the message
      // unchanged. A null value throws NullPointerException.
      String preparedMsg = message;
      if (parameters != null)
      {
        Iterator<String> iterator = parameters.keySet().iterator();
        while (iterator.hasNext())
        {
          String token = iterator.next();
          String replace = "{" + token + "}";
          String replaceWith = parameters.get(token).toString();
          preparedMsg = preparedMsg.replace(replace, replaceWith);
        }
      }
      
      return preparedMsg;
    }
    /**
     * Two maps of values, the first set is of values that require
     * <code>MessageFormat</code> formatting, the second 
     * set is of values that do not require <code>MessageFormat</code>
     * formatting.  This format will allow for the mixing of both.
     * @param message the message template
     * @param formatValues the key values associated that require formatting
     * @param noformatValues the key values that do not require formatting
     */
    public static String formatMsgMixed(String message, Map<String,Object> formatValues, Map<String,Object> noformatValues)
    {
      // Plain values are substituted first, so their text then goes through formatMsg. Braces
      // inside them are read by MessageFormat.
      String preparedMsg = formatMsgPlain(message, noformatValues);

      preparedMsg = formatMsg(preparedMsg, formatValues);
      return preparedMsg;
    }
    
    private static String prepareMsg(String message, Map<String,Object> parameters,
                                     List preparedValues)
    {
        if (message == null)
            throw new NullPointerException();
        // With no parameters, preparedValues stays empty, so formatMsg returns the message as is.
        if (parameters == null || parameters.size() == 0)
        {
            return message;
        }
        int counter = 0;
        List values = new ArrayList<Object>();
        String preparedMsg = message;

        // Fixes the order in which indices are handed out. Numeric keys sort numerically and
        // others sort as strings; keys that compare equal keep only one entry.
        Map<String,Object> sortedMap = new TreeMap<String,Object>(new TokenComparator());
        sortedMap.putAll(parameters);

        Iterator<String> keyIterator = sortedMap.keySet().iterator();
        while (keyIterator.hasNext())
        {
            String tokenKey = keyIterator.next();
            // The check looks for the bare key name, not "{key}". A name appearing only as plain
            // text still uses up an index and a value.
            if (preparedMsg.indexOf(tokenKey) == -1)
            {
                continue;
            }
            String replacement = "{" + counter + "}";
            preparedMsg = preparedMsg.replace("{" + tokenKey + "}", replacement);

            // value may be null
            Object parameterValue = sortedMap.get(tokenKey);
            values.add(parameterValue == null ? "" : parameterValue);
            counter++;
        }

        preparedValues.addAll(values);
        // Quotes are doubled after substitution so that apostrophes survive MessageFormat.
        // Example: "Don't {0}" becomes "Don''t {0}", which formats back to "Don't …".
        preparedMsg = ensureDoubleQuotes(preparedMsg);
        return preparedMsg;
    }
    
    /**
     * Double every single quote that is not already adjacent
     * to another single quote, so that it survives
     * <code>MessageFormat</code> formatting.
     * @param str
     */
    private static String ensureDoubleQuotes(String str)
    {
        // Example: "it's" becomes "it''s", while "it''s" and runs of three quotes stay unchanged.
        if (str.indexOf("'") != -1)
        {
           final char[] formatText = str.toCharArray();
            StringBuilder buffer = new StringBuilder(formatText.length);
            for (int i = 0; i < formatText.length; i++)
            {
                char ch = formatText[i];
                buffer.append(ch);
                if (ch == '\'')
                {
                    boolean noPrevQuote = i == 0 || formatText[i - 1] != '\'';
                    boolean noNextQuote = i + 1 == formatText.length || formatText[i + 1] != '\'';
                    if (noPrevQuote && noNextQuote)
                    {
                        buffer.append('\'');
                    }
                }
            }
            return buffer.toString();
        }
        else
        {
            // short-circuit
            return str;
        }
    }

    /**
     * Two numeric strings compare as integers, so "2" sorts before "10". If either fails to parse,
     * ordinary string order is used.
     */
    private static class TokenComparator implements Comparator<String>
    {
        public int compare(String o1, String o2)
        {
            try
            {
                int i1 = Integer.parseInt(o1);
                int i2 = Integer.parseInt(o2);
                return i1 - i2;
            }
            catch (NumberFormatException ex)
            {
                return o1.compareTo(o2);
            }
        }

        public boolean equals(Object obj)
        {
            return obj.equals(this);
        }
    }
}
