package com.alvozo.banner;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.ColorUtil;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * This class is a data model in which the data is held in a table. It also
 * models the interaction between the table and default and local text values
 */
class BannerTableModel extends AbstractTableModel
{
  /**
   * The column where the enabled flag should be displayed.
   */
  protected static final int ENABLED_COLUMN = 0;

  /**
   * The column where the location/title should be displayed.
   */
  protected static final int LOCATION_COLUMN = 1;

  /**
   * The column where the text should be displayed.
   */
  protected static final int TEXT_COLUMN = 2;

  /**
   * The column where the size of the text (a percentage or a point size)
   * should be displayed.
   */
  protected static final int SIZE_COLUMN = 3;

  /**
   * The column where the colour of the banner should be displayed.
   */
  protected static final int COLOUR_COLUMN = 4;

  /**
   * The total number of columns.
   */
  protected static final int COLUMN_TOTAL = 5;

  private static DecimalFormat INTEGER_FORMAT = new DecimalFormat("##0");

  BannerSetupDialog cacheHolder;
  String columnNames[];
  private BannerOptions rows[];
  int rowCount;
  ViewContext context;
  GuiBuilder messages;
  Map defaultValues;
  Map localValues;

  /**
   * Constructs a data model for the table.
   *
   * @param messages The resource bundle to be used.
   * @param context The context whose active view holds the banners.
   * @param defaultValues Placeholder values used when the banners are saved.
   * @param localValues Placeholder values used when the banners are displayed.
   */
  public BannerTableModel(GuiBuilder messages, ViewContext context,
    Map defaultValues, Map localValues)
  {
    int i;
    String key;

    this.messages = messages;
    this.context = context;
    this.defaultValues = defaultValues;
    this.localValues = localValues;

    key = "Dialog.BannerSetup.Label.";
    columnNames = new String[COLUMN_TOTAL];
    columnNames[ENABLED_COLUMN] = new String("");
    columnNames[LOCATION_COLUMN] = new String(messages.getString(key + "Location"));
    columnNames[TEXT_COLUMN] = new String(messages.getString(key + "BannerText"));
    columnNames[SIZE_COLUMN] = new String(messages.getString(key + "Size"));
    columnNames[COLOUR_COLUMN] =
      new String(messages.getString(key + "Colour"));

    StringTokenizer st;
    String locationList = messages.getString("Banner.Locations");
    if (locationList == null)
    {
      locationList = "Top-Left,Top-Center,Top-Right,Diagonal-Up," +
        "Diagonal-Down," +
        "Bottom-Left,Bottom-Center,Bottom-Right," +
        "Above-Left,Above-Center,Above-Right," +
        "Below-Left,Below-Center,Below-Right";
    }
    st = new StringTokenizer(locationList, ",");
    rowCount = st.countTokens();
    rows = new BannerOptions[rowCount];
    i = 0;
    while (st.hasMoreTokens())
    {
      Banner banner;
      int padding;
      String token;

      rows[i] = new BannerOptions();
      token = st.nextToken();
      rows[i].setTitle(messages.getStringOrDefault("Banner.Location." +
        token, token));

      padding = Banner.parseLocation(token);

      rows[i].setPadding(padding);

      banner = (Banner) context.getActiveView().
        getView().
        getDocument().
        getProperty(new ColumnIndex(padding));
      if (banner == null)
      {
        String sValue;

        sValue = messages.getString("Banner.Size." + token);
        if (sValue != null)
        {
          rows[i].setWidth(sValue);
        }
        sValue = messages.getString("Banner.Color." + token);
        if (sValue != null)
        {
          Color color = ColorUtil.parseColor(sValue);
          if (color != null)
          {
            rows[i].setBackground(color);
          }
        }
      }
      else
      {
        rows[i].setEnabled( !banner.isForceView());
        rows[i].setText(substitutePlaceholders(banner.
          getText(), true));
        rows[i].setWidth(new String( (banner.hasFontSize() ?
          (banner.getFontSize() + "pt") :
          (INTEGER_FORMAT.format(banner.getScale() * 100) + "%"))));
        rows[i].setBackground(banner.getColor());
      }

      i++;
    }
  }

  /**
   * This method saves the banners.
   */
  public void saveBanners()
  {
    for (ColumnIndex pos : (Vector<ColumnIndex>) ColumnIndex.createAll())
    {
      Banner oldBanner = null;

      if (context != null)
      {
        ViewPanel vp = context.getActiveView();
        if (vp != null)
        {
          com.alvozo.cache2.DocumentView view = vp.getView();
          if (view != null)
          {
            com.alvozo.cache2.Document2 document = view.getDocument();
            if (document != null)
            {
              oldBanner = (Banner) document.getProperty(pos);
            }
          }
        }
      }
      if (oldBanner != null)
      {
        if (oldBanner.getProperty(BannerProperty.SYSTEM, Boolean.FALSE).equals(Boolean.FALSE))
        {
          context.getActiveView().
            getView().
            getDocument().
            setProperty(pos, null);
        }
      }
    }
    for (ColumnIndex pos : (Vector<ColumnIndex>) ColumnIndex.createAll())
    {
      int padding;
      BannerOptions options;

      padding = pos.getValue();
      options = null;
      for (int z = 0; z < rows.length; z++)
      {
        if (rows[z].getPadding() == padding)
        {
          options = rows[z];
          break;
        }
      }
      if (options != null)
      {
        boolean enabled;
        Banner banner;
        Map props;
        String messageValue;

        enabled = options.getEnabled();
        messageValue = substitutePlaceholders(options.getText(), false);
        if (enabled && ( !messageValue.equals("")))
        {
          props = new HashMap();
          props.put(BannerProperty.COLOR, options.getBackground());
          putSizeValues(options.getWidth(), props, padding);
          banner = new Banner(padding, messageValue, props, null,
            new Rectangle2D.Double());
          context.getActiveView().
            getView().
            getDocument().
            setProperty(pos, banner);
        }
      }
    }
  }

  /**
   * This method converts the size text (a percentage or a point size ending in
   * "pt") into the size entries of the given banner properties. Invalid or out
   * of range values are replaced by a default percentage.
   */
  private void putSizeValues(String sValue, Map map, int padding)
  {
    int iFontSize;
    Integer iSize;
    String sSize;

    iFontSize = 0;
    iSize = null;
    sSize = new String(sValue);

    if (sSize.endsWith("%"))
    {
      sSize = sSize.substring(0, sSize.length() - 1);
    }
    else if (sSize.endsWith("pt"))
    {
      sSize = sSize.substring(0, sSize.length() - 2);
      iFontSize = 1;
    }
    try
    {
      iSize = new Integer(sSize);
    }
    catch (NumberFormatException nfe)
    {
      // locations 3 and 4 default to 80%, all others to 30%
      if ( (padding == 4) ||
        (padding == 3))
      {
        iSize = new Integer(80);
      }
      else
      {
        iSize = new Integer(30);
      }
      iFontSize = 0;
    }
    if ( (iSize.intValue() > 100) || (iSize.intValue() < 1))
    {
      if ( (padding == 4) ||
        (padding == 3))
      {
        iSize = new Integer(80);
      }
      else
      {
        iSize = new Integer(30);
      }
      iFontSize = 0;
    }
    if (iFontSize != 0)
    {
      map.put(BannerProperty.SIZE, new Float( (float) 0));
      map.put(BannerProperty.POINT_SIZE, iSize);
    }
    else
    {
      map.put(BannerProperty.SIZE,
        new Float( (float) iSize.intValue() /
          (float) 100));
      map.put(BannerProperty.POINT_SIZE, new Integer(0));
    }
  }

  /**
   * This method returns the name of the column with the index i.
   */
  public String getColumnName(int i)
  {
    return columnNames[i];
  }

  /**
   * This method returns the number of rows in the table.
   */
  public int getRowCount()
  {
    return rowCount;
  }

  /**
   * This method returns the number of columns in the table.
   */
  public int getColumnCount()
  {
    return COLUMN_TOTAL;
  }

  /**
   * This method returns the value of the cell at the given row and column.
   */
  public Object getValueAt(int row, int column)
  {
    BannerOptions rowData;

    rowData = rows[row];
    switch (column)
    {
      case ENABLED_COLUMN:

        boolean value;
        value = rowData.getEnabled();
        return new Boolean(value);
      case LOCATION_COLUMN:
        return rowData.getTitle();
      case TEXT_COLUMN:
        return rowData.getText();
      case SIZE_COLUMN:
        return rowData.getWidth();
      case COLOUR_COLUMN:
        return rowData.getBackground();
    }
    return null;
  }

  /**
   * This method returns the data class of the column with index c. This is
   * optional, but by setting it, JTable can better format it.
   */
  public Class getColumnClass(int c)
  {
    if (c == COLOUR_COLUMN)
    {
      return (colorClass == null) ? (colorClass = classForName(
        "java.awt.Color")) : colorClass;
    }
    else if (c == ENABLED_COLUMN)
    {
      return (booleanClass == null) ? (booleanClass = classForName(
        "java.lang.Boolean")) :
        booleanClass;
    }
    else
    {
      return (stringClass == null) ? (stringClass = classForName(
        "java.lang.String")) : stringClass;
    }
  }

  static Class colorClass;
  static Class booleanClass;
  static Class stringClass;

  /**
   * This method returns true if the cell at the given row and column is
   * editable, false if otherwise.
   */
  public boolean isCellEditable(int row, int column)
  {
    if ( (column != ENABLED_COLUMN) && (column != LOCATION_COLUMN))
    {
      return isRowEnabled(row);
    }
    return false;
  }

  /**
   * This method sets the value of the cell at the given row and column.
   */
  public void setValueAt(Object value, int row, int column)
  {
    BannerOptions rowData;

    rowData = rows[row];
    switch (column)
    {
      case ENABLED_COLUMN:
        rowData.setEnabled( ( (Boolean) value).booleanValue());
        break;
      case LOCATION_COLUMN:
        rowData.setTitle( (String) value);
        break;
      case TEXT_COLUMN:
        rowData.setText( (String) value);
        break;
      case SIZE_COLUMN:
        rowData.setWidth( (String) value);
        break;
      case COLOUR_COLUMN:
        rowData.setBackground( (java.awt.Color) value);
        break;
    }
    fireTableCellUpdated(row, column);
  }

  /**
   * Returns whether the given row is enabled; false for a negative row.
   */
  public boolean isRowEnabled(int row)
  {
    if (row < 0)
    {
      return false;
    }
    return rows[row].getEnabled();
  }

  /**
   * This method replaces the name inside each "[$...]" placeholder of the
   * message with its mapped value, taken from the local values if
   * isSubSizeSetForDisplay is true and from the default values otherwise.
   * Names without a mapped value are kept.
   */
  private String substitutePlaceholders(String message,
    boolean isSubSizeSetForDisplay)
  {
    int start;
    String result;
    String labelValue;
    String sourceValue;

    result = "";
    sourceValue = message;
    if (sourceValue == null)
    {
      return null;
    }
    //Check to see if there are no substitution values
    if (sourceValue.indexOf("[$") == -1)
    {
      return sourceValue;
    }
    start = 0;
    while (sourceValue.indexOf("[$", start) != -1)
    {
      Object thisResult;
      int x;
      int y;

      x = sourceValue.indexOf("[$", start);
      y = sourceValue.indexOf("]", x);
      if (start < x)
      {
        result = result.concat(sourceValue.substring(start, x));
      }
      if (y != -1)
      {
        labelValue = sourceValue.substring(x + 2, y);
        if (isSubSizeSetForDisplay)
        {
          thisResult = localValues.get(labelValue);
        }
        else
        {
          thisResult = defaultValues.get(labelValue);
        }
        if (thisResult != null)
        {
          labelValue = (String) thisResult;
        }
        result = result.concat("[$" + labelValue + "]");
        start = y + 1;
      }
      else
      {
        // unclosed placeholder: the rest of the text is kept as it is
        start = x;
        break;
      }
    }
    if (start < sourceValue.length())
    {
      result = result.concat(sourceValue.substring(start, sourceValue.length()));
    }
    return result;
  }

  /**
   * Loads the named class, turning a missing class into an error.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
