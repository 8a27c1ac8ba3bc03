package app.locale;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class LocalizedStrings
{
  private boolean debug = false;
  private boolean loaded;
  /* locale language code - overrideable */
  private static String languageCode = null;
  /* language_<LANGUAGECODE>.properties file hash(contents) */
  private Hashtable entries;

  /** Creates a new instance with debug output off */
  public LocalizedStrings()
  {
    loaded = false;
    debug = false;
    entries = new Hashtable();
  }
  public LocalizedStrings(boolean debug)
  {
    loaded = false;
    this.debug = debug;
    entries = new Hashtable();
  }

  /**
   * Optional locale MIDP language code override.
   * (otherwise System.getProperty("microedition.locale") will be used)
   */
  public static void setLanguageCode(String newlanguageCode)
  {
    // Static, so it applies to every instance, but only to ones that have not loaded yet.
    languageCode = newlanguageCode;
  }

  private void ensureLoaded()
  {
    loadProperties();
    // Set even when no file was found, so the load is tried once per instance and lookups then
    // return their defaults.
    loaded = true;
  }

  /**
   * Open the properties file for the current language
   *
   * @throws app.locale.LanguageFileException if error occurs
   */
  private final InputStreamReader openLanguageFile() throws LanguageFileException
  {

    String language = (languageCode != null) ? languageCode : System.getProperty(
      "microedition.locale");
    if (language == null)
    {
      throw new LanguageFileException("No language code: microedition.locale is not set");
    }
    InputStream is = null;
    int languageCodeLength;
    while (true)
    {
      // check that we can find the file.
      String baseName = new StringBuffer("/language_").append(language).append(
        ".properties").toString();
      if (debug)
      {
        System.err.println("Looking for " + baseName);
      }
      is = this.getClass().getResourceAsStream(baseName);
      languageCodeLength = language.length();
      // Strip the last three characters so the next pass tries the shorter code, e.g. "en-US"
      // tries /language_en-US.properties, then /language_en.properties.
      if (languageCodeLength > 2)
      {
        // drop the last region part, e.g. "en-US" -> "en"
        language = language.substring(0, languageCodeLength - 3);
      }
      // Stop once a file is found, or once the code just tried had two characters or fewer.
      if (!(is == null && languageCodeLength > 2))
      {
        break;
      }
    }

    if (is != null)
    {
      // file was found, open reader
      return new InputStreamReader(is);
    }
    {
      throw new LanguageFileException(
        "Could not find file to open: Base = /language languageCode = " +
        System.getProperty("microedition.locale"));
    }

  }

  /**
   * parse a text properities file and return one line (key=value) at a time
   *
   * @return next line
   */
  private final String readItem(InputStreamReader isr)
  {
    try
    {
      char[] smallbuf = new char[1];
      boolean escape = false;
      int pos = -1;
      boolean done = false;
      StringBuffer item = new StringBuffer();
      while (!done)
      {
        if (isr.read(smallbuf) == -1)
        {
          if (item.toString().trim().equals(""))
          {
            return null;
          }
          else
          {
            // end of file before a linefeed - still return the last item
            return item.toString();
          }
        }
        if (debug)
        {
          System.err.print(smallbuf[0]);
        }
        pos++;
        switch (smallbuf[0])
        {
          case ('\r'):
          {// ignore carriage returns
            // Carriage returns do not count as a position, so "\r\n" line endings still let '#' at
            // the start of a line begin a comment.
            pos--;
            break;
          }
          case '#':
          {// if at start of line and not an escaped comment
            if (pos == 0)
            {// discard comment
              while (smallbuf[0] != '\n')
              {
                if (isr.read(smallbuf) == -1)
                {
                  throw new EOFException();
                }
              }
              pos = -1;
              break;
            }
            else
            {
              item.append(smallbuf[0]);
              pos++;
              break;
            }
          }
          case '\\':
          {// escape code
            // The backslash itself is not stored. The flag stays set until the next newline, which
            // is then kept in the value instead of ending the item.
            escape = true;
            break;
          }
          case ('\n'):
          {
            if (escape)
            {// escaped line break is kept in the item
              if (debug)
              {
                System.err.println("Escape Code - Intentional LineBreak");
              }
              escape = false;
              item.append(smallbuf[0]);
              break;
            }
            if (debug)
            {
              System.err.println("Item Done - LineBreak");
            }
            done = true;
            break;
          }
          default:
          {
            item.append(smallbuf[0]);
            pos++;
            break;
          }
        }
      }
      if (debug)
      {
        System.err.println("Read" + item.toString());
      }
      return item.toString();
    }
    catch (Exception e)
    {
      if (debug)
      {
        System.err.println("Read Item : " + e.getMessage());
      }
      return null;
    }
  }

  /**
   * For the current language, read contents into the entries table
   */
  private final void loadProperties()
  {
    try
    {
      InputStreamReader isr = openLanguageFile();
      String entry = null;
      // Blank and comment lines come back as "" and are skipped by parseEntry. Only null, at end
      // of stream or on a read error, ends the loop.
      do
      {
        entry = readItem(isr);
        parseEntry(entry);
      } while (entry != null);
      try
      {
        isr.close();
      }
      catch (IOException ignore)
      {
      }
    }
    catch (LanguageFileException e)
    {
      if (debug)
      {
        System.err.println("Exception while parsing data file \n" + e.getMessage());
      }
    }
  }

  /**
   * Parse 1 (key=value) line and store() contents in a hash()
   */
  private void parseEntry(String entry)
  {
    if (entry == null)
    {
      return;
    }
    // Split on the first '=' only, so values may contain '='. Keys and values are not trimmed: "a
    // = b" stores key "a " and value " b". A later duplicate key replaces the earlier one.
    int pos = entry.indexOf('=');
    if (pos == -1)
    {
      return;
    }

    String key = entry.substring(0, pos);
    String value = entry.substring(pos + 1);

    entries.put(key, value);

  }

  /**
   * Lookup label key in language file and return value  (default=defaultValue)
   */
  public final String getString(String key, String defaultValue)
  {
    if (!loaded)
    {
      ensureLoaded();
    }
    String value = (String) entries.get(key);
    if (value == null)
    {
      value = defaultValue;
    }
    return value;
  }

}
