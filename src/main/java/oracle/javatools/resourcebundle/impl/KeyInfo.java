package oracle.javatools.resourcebundle.impl;

import java.util.Map;

/**
 * The text and metadata of one key of a bundle.
 */
public final class KeyInfo {

  public KeyInfo( final String text, final Map<String, String> metaData)
  {
    _text = text;
    // The metadata map is kept as given, not copied, and it may be null.
    _metaData = metaData;
  }

  public String getText()
  {
    return (_text);
  }

  public Map<String, String> getMetadata()
  {
    return (_metaData);
  }

  // -- Private Members

  private final String _text;

  private final Map<String, String> _metaData;
}
