import java.applet.Applet;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Applet that draws a line-based record file named by the PictFile parameter. The first character
 * of each comma-separated line selects the record. Text is kept as slices in parallel per-slice
 * vectors and as paragraph data in vectors indexed by paragraph number.
 */
public class kvVector extends Applet
{

	private Vector 			m_DataVector;	// every element is string	
	private Color 			m_FillColor;
	private boolean 		m_bIsTransparentFill;
	private Color 			m_EdgColor;
	private boolean 		m_bIsTransparentEdge;
	private int 			m_nFillMode;
	private boolean 		m_bGradientFill;
	private Color 			m_GradientColor1;
	private Color 			m_GradientColor2;
	private int 			m_nGradientType;
	private int 			m_nGradientRotateAngle;
	private Color 			m_LineColor;
	private int 			m_nLineMode;
	private int 		    m_nLineType;
	private int 		    m_nLineSize;
	private int             m_nCurrLineType;
	private int             m_nCurrLineSize;
	private int 			m_nCurrDrawMode;
	private Vector 			m_ParFonts;
	private Vector 			m_SlicesColor;
	/**
	 * Width, height, X, Y, font index and colour index vectors run in parallel with m_Slices.
	 * Entry i of each describes slice i, and all must grow together.
	 */
	private Vector 			m_nSlicesWidths;
	private Vector 			m_nSlicesHeights;
	private Vector 			m_nSlicesXpos;
	private Vector 			m_nSlicesYpos;
	private Vector 			m_nSlicesFontIdx;
	private Vector 			m_nSlicesColorIdx;
	/**
	 * Indexed like m_ParFonts, holding each font's raw style bits.
	 */
	private Vector 			m_nSlicesFontStyle;
	private Vector 			m_Slices;
	private int				m_ntRectX;
	private int				m_ntRectY;
	private int				m_ntRectWidth;
	private int				m_ntRectHeight;
	/**
	 * Slices in [m_nPrevSlicesCount, m_nSlicesCount) belong to the paragraph being built.
	 */
	private int 			m_nSlicesCount;
	private int 			m_nPrevSlicesCount;
	private int 			m_nCurrFontIdx;
	private int 			m_nCurrColorIdx;
	private int 			m_nRotationDegree;
	/**
	 * Cumulative count of lines up to and including each wrapped paragraph. It serves as the end
	 * of that paragraph's range in the line vectors.
	 */
	private Vector			m_nNumOfLines;
	private int 			m_nLineNumberInPar;		// used in DoTextWrapping in order to find out which line in paragraph
	private Vector			m_LineFirstSlice;		// every element is the first slice in corresponding line
	private Vector			m_LineLastSlice;		// every element is the last slice in corresponding line
	private Vector			m_nLineWidth;
	private Vector			m_nLineXpos;
	private String 			m_cszParaAtts;
	private String 			m_cszCharAtts;
	private int 			m_nParaWrap;
	private Vector 			m_nAlignment;			// 0 - left; 1 - centre; 2 - right
	private Vector 			m_nFirstIndent;
	private Vector 			m_nLeftIndent;
	private Vector 			m_nRightIndent;
	private Vector 			m_nLineSpacing;			// percent or number of points - depends on m_nLineSpcUnit
	private Vector 			m_nLineSpcUnit;			// 0 - percent; otherwise - points
	private Vector 			m_nParSpaceAfter;
	private Vector 			m_nParSpcAUnit;
	private Vector 			m_nParSpaceBefore;
	private Vector 			m_nParSpcBUnit;
	private Vector 			m_nParagraphHeight;
	private Vector 			m_nParagraphYpos;
	private Vector 			m_nParagraphXpos;
	private Vector 			m_nParFirstItem;
	private Vector 			m_nParLastItem;
	/**
	 * 1 when the paragraph was wrapped into lines, 0 for a single line.
	 */
	private Vector 			m_nParWrapState;
	private int				m_nVerticalAlign;		// 0 - top; 1 - middle; 2 - bottom
	private int				m_nTextBlockHeight;
	private int				m_nTotalWidth;
	private Vector			m_nMaxHeightInLine;
	private int				m_nParNumber;			// current paragraph number, reset by record type 's'
	private int				m_nTextClipX;
	private int				m_nTextClipY;
	private int				m_nTextClipWidth;
	private int				m_nTextClipHeight;
	private boolean 		m_bClipText;
	private Shape			m_ClipShapeCurrent;
	private Vector 			m_ClipShapeStack;
	private boolean 		m_bReplaceClipShape;
	private boolean 		m_bIntersectClipShape;
	private int				m_nBulletIndent;
	private Image			m_OffScrImg;
	private Graphics2D		m_OffScrGr;
	private String			m_PictFile;
	private final String 	PARAM_PictFile = "PictFile";
	/**
	 * Fill or line mode value that switches drawing to XOR.
	 */
	static final int		XOR_DM = 6;

	// constructor
	public kvVector()
	{
		m_DataVector = new Vector (500, 100);
		m_FillColor = new Color ( 255, 255, 255);
		m_bIsTransparentFill = false;
		m_EdgColor = Color.black;
		m_bIsTransparentEdge = false;
		m_nFillMode = 0;
		m_bGradientFill = false;
		m_GradientColor1 = new Color ( 255, 255, 255);
		m_GradientColor2 = new Color ( 255, 255, 255);
		m_nGradientType = 0;
		m_nGradientRotateAngle = 0;
		m_LineColor = Color.black;
		m_nLineMode = 0;
		m_nLineType = 0;
		m_nLineSize = 1;
		m_nCurrLineType = 0;
		m_nCurrLineSize = 1;
		m_nCurrDrawMode = 0;
		m_ParFonts = new Vector (10, 10);
		m_SlicesColor = new Vector (10, 10);
		m_nSlicesWidths = new Vector (10, 10);
		m_nSlicesHeights = new Vector (10, 10);
		m_nSlicesXpos = new Vector (10, 10);
		m_nSlicesYpos = new Vector (10, 10);
		m_nSlicesFontIdx = new Vector (10, 10);
		m_nSlicesColorIdx = new Vector (10, 10);
		m_nSlicesFontStyle = new Vector (10, 10);
		m_Slices = new Vector (10, 10);
		m_nNumOfLines = new Vector (10, 10);
		m_nLineNumberInPar = 1;
		m_LineFirstSlice = null;
		m_LineLastSlice = null;
		m_nLineWidth = null;
		m_nLineXpos = null;
		m_cszParaAtts = "";
		m_cszCharAtts = "";
		// 0 turns wrapping off, 1 breaks at any character, and other values break only between
		// words.
		m_nParaWrap = 2;
		m_nAlignment = new Vector (10, 10);
		m_nFirstIndent = new Vector (10, 10);
		m_nLeftIndent = new Vector (10, 10);
		m_nRightIndent = new Vector (10, 10);
		m_nLineSpacing = new Vector (10, 10);
		m_nLineSpcUnit = new Vector (10, 10);
		m_nParSpaceAfter = new Vector (10, 10);
		m_nParSpcAUnit = new Vector (10, 10);
		m_nParSpaceBefore = new Vector (10, 10);
		m_nParSpcBUnit = new Vector (10, 10);
		m_nParagraphHeight = new Vector (10, 10);
		m_nParagraphYpos = new Vector (10, 10);
		m_nParagraphXpos = new Vector (10, 10);
		m_nParFirstItem = new Vector (10, 10);
		m_nParLastItem = new Vector (10, 10);
		m_nParWrapState = new Vector (10, 10);
		m_nMaxHeightInLine = new Vector (10, 10);
		m_bClipText = false;
		m_ClipShapeStack = new Vector(5, 5);
		m_PictFile = "";
	}
	
	public String getAppletInfo() 
	{
		return "Name: kvVector\r\n" +
				"Copyright: Example Corp.\r\n";
	}

	public String[][] getParameterInfo() 
	{
		String[][] info =
		{
			{PARAM_PictFile, "String", "Parameter description"},
		};
		return info;
	}

	public void init() 
	{
		// parameters init
		String param;

		param = getParameter(PARAM_PictFile);
		if (param != null)
		{
			m_PictFile = param;
		}

		// call getURL
		getURL();

		// create offscreen image
		m_OffScrImg = createImage(getWidth(), getHeight());
		m_OffScrGr = (Graphics2D)m_OffScrImg.getGraphics();
	}

	public void destroy() 
	{
	}

	/**
	 * Reads font name, size, style bits and an RGB colour, then selects them for following slices,
	 * reusing an equal colour or font already listed. Style bit 2 is bold and bit 4 italic. Bits
	 * 8, 16, 32 and 64 are used only at draw time.
	 */
	private void GetTextCharAtts(StringTokenizer stChar) 
	{
		int style = 0; 

		String szFontName = stChar.nextToken();
		int nFontSize = Integer.parseInt(stChar.nextToken());
		short nFontStyle = Short.parseShort(stChar.nextToken());
		int nColorRed = Integer.parseInt(stChar.nextToken());
		int nColorGreen = Integer.parseInt(stChar.nextToken());
		int nColorBlue = Integer.parseInt(stChar.nextToken());

		if ((nFontStyle&2) > 0 && (nFontStyle&4) > 0)
			style = Font.BOLD + Font.ITALIC;
		else if ((nFontStyle&2) > 0)
			style = Font.BOLD;
		else if ((nFontStyle&4) > 0)
			style = Font.ITALIC;

		// font color parsing
		boolean 			bColorFound = false;
		int                 pos;
		int					nColorsCount = m_SlicesColor.size();
		Color 				ColorTmp;
		Color 				TextStringClr = new Color (nColorRed, nColorGreen, nColorBlue);
		
		for (pos=0; pos<nColorsCount; pos++)
		{
			ColorTmp = (Color)m_SlicesColor.elementAt(pos);
			if (ColorTmp.equals(TextStringClr))	
			{
				m_nCurrColorIdx = pos;
				bColorFound = true;
				break;
			}
		}

		if (!bColorFound)
		{
			m_SlicesColor.addElement(TextStringClr);
			m_nCurrColorIdx = nColorsCount;
		}

		// font parsing
		boolean bFontFound = false;
		int		nFontsCount = m_ParFonts.size();
		Font	ParagraphFont = new Font (szFontName, style, nFontSize);
		Font	FontTmp;
		Short	ShortTmp;

		for (pos=0; pos<nFontsCount; pos++)
		{
			FontTmp = (Font)m_ParFonts.elementAt(pos);
			ShortTmp = (Short)m_nSlicesFontStyle.elementAt(pos);

			// Font equality alone cannot tell underline or strike bits apart, so the raw style is
			// compared as well.
			if (FontTmp.equals(ParagraphFont) && ShortTmp == nFontStyle)  
			{
				bFontFound = true;
				m_nCurrFontIdx = pos;
				break;
			}
		}
		if (!bFontFound)
		{
			Short ShortT = new Short (nFontStyle);
			m_ParFonts.addElement(ParagraphFont);
			m_nSlicesFontStyle.addElement(ShortT);
			m_nCurrFontIdx = nFontsCount;

			// finding of maximum height of font
			FontMetrics fm = m_OffScrGr.getFontMetrics(ParagraphFont);
			int nMaxHeight = fm.getHeight();
			Integer IntegerMaxHeight;
			IntegerMaxHeight = new Integer (nMaxHeight);

			// A newly added font can raise the current paragraph's tallest line height.
			if (m_nMaxHeightInLine.size() > m_nParNumber)
			{
				if (nMaxHeight > ((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue())
				{
					m_nMaxHeightInLine.setElementAt(IntegerMaxHeight, m_nParNumber);
				}
			}
			else
			{
				m_nMaxHeightInLine.addElement(IntegerMaxHeight);
			}

			
		}
	} 

    /**
     * Token order: alignment, left, right and first indent, space-before unit and value,
     * space-after unit and value, line spacing unit and value, and an optional wrap mode. Each
     * value overwrites the current paragraph's entry or is appended, so the vectors must never
     * fall behind m_nParNumber.
     */
    private void    GetTextParaAtts (StringTokenizer stPara)
    {

		String	szAlignment = stPara.nextToken();
		Integer IntAlignment = new Integer(szAlignment);
		if (m_nAlignment.size() > m_nParNumber)
			m_nAlignment.setElementAt(IntAlignment, m_nParNumber);
		else
			m_nAlignment.addElement(IntAlignment);
		String szLeftIndent = stPara.nextToken();
		Integer IntegerInt = new Integer(szLeftIndent);
		if (m_nLeftIndent.size() > m_nParNumber)
			m_nLeftIndent.setElementAt(IntegerInt, m_nParNumber);
		else
			m_nLeftIndent.addElement(IntegerInt);
		String szRightIndent = stPara.nextToken();
		IntegerInt = new Integer(szRightIndent);
		if (m_nRightIndent.size() > m_nParNumber)
			m_nRightIndent.setElementAt(IntegerInt, m_nParNumber);
		else
			m_nRightIndent.addElement(IntegerInt);
		String szFirstIndent = stPara.nextToken();
		IntegerInt = new Integer(szFirstIndent);
		if (m_nFirstIndent.size() > m_nParNumber)
			m_nFirstIndent.setElementAt(IntegerInt, m_nParNumber);
		else
			m_nFirstIndent.addElement(IntegerInt);
		String szPtsPercentB = stPara.nextToken();
		IntegerInt = new Integer(szPtsPercentB);
		if (m_nParSpcBUnit.size() > m_nParNumber)
			m_nParSpcBUnit.setElementAt(IntegerInt, m_nParNumber);
		else
			m_nParSpcBUnit.addElement(IntegerInt);
		String szSpaceBefore = stPara.nextToken();
		IntegerInt = new Integer(szSpaceBefore);
		if (m_nParSpaceBefore.size() > m_nParNumber)
			m_nParSpaceBefore.setElementAt(IntegerInt, m_nParNumber);
		else
			m_nParSpaceBefore.addElement(IntegerInt);
		String szPtsPercentA = stPara.nextToken();
		IntegerInt = new Integer(szPtsPercentA);
		if (m_nParSpcAUnit.size() > m_nParNumber)
			m_nParSpcAUnit.setElementAt(IntegerInt, m_nParNumber);
		else
			m_nParSpcAUnit.addElement(IntegerInt);
		String szSpaceAfter = stPara.nextToken();
		IntegerInt = new Integer(szSpaceAfter);
		if (m_nParSpaceAfter.size() > m_nParNumber)
			m_nParSpaceAfter.setElementAt(IntegerInt, m_nParNumber);
		else
			m_nParSpaceAfter.addElement(IntegerInt);
		String szPtsPercentS = stPara.nextToken();
		IntegerInt = new Integer(szPtsPercentS);
		if (m_nLineSpcUnit.size() > m_nParNumber)
			m_nLineSpcUnit.setElementAt(IntegerInt, m_nParNumber);
		else
			m_nLineSpcUnit.addElement(IntegerInt);
		String szLineSpacing = stPara.nextToken();
		int intLineSpacing = Integer.parseInt(szLineSpacing);
		if (intLineSpacing == 0)
			intLineSpacing = 100;
		IntegerInt = new Integer(szLineSpacing);
		if (m_nLineSpacing.size() > m_nParNumber)
			m_nLineSpacing.setElementAt(IntegerInt, m_nParNumber);
		else
			m_nLineSpacing.addElement(new Integer(intLineSpacing));

		// The wrap mode is a single field, not a per-paragraph entry. It stays in force until a
		// later record changes it.
		if (stPara.hasMoreTokens())
		{
			String szWrap = stPara.nextToken();
			m_nParaWrap = Integer.parseInt(szWrap);
		}
    }

	
	/**
	 * Adds one slice in the current font and colour. Its X is the paragraph's running width, and
	 * its Y starts at 0 until wrapping moves it.
	 */
	private void    SaveTextStr(String str, boolean bUpdateBulletIndent)
	{
		// find out width of string and save into Vector 
		FontMetrics fm;
		Font TextFont = (Font)m_ParFonts.elementAt(m_nCurrFontIdx);
		m_OffScrGr.setFont(TextFont);
		fm = m_OffScrGr.getFontMetrics(TextFont);
		int nStrWidth = fm.stringWidth(str);

		// A bullet slice is widened to the bullet indent, so text after it lines up. A 5-pixel
		// bullet with indent 18 takes 18.
		if (bUpdateBulletIndent)		// is used to measure bullet width in text block
		{
			if (m_nBulletIndent > nStrWidth)
				nStrWidth = m_nBulletIndent;
		}

		m_nSlicesWidths.addElement(new Integer(nStrWidth));
		m_nSlicesXpos.addElement(new Integer(m_nTotalWidth));
		m_nSlicesFontIdx.addElement(new Integer(m_nCurrFontIdx));
		m_nSlicesColorIdx.addElement(new Integer(m_nCurrColorIdx));
		m_nTotalWidth += nStrWidth;
		m_nSlicesYpos.addElement(new Integer(0));

		// finding of maximum height of font
		int nMaxHeight = fm.getHeight();

		Integer IntegerMaxHeight;
		IntegerMaxHeight = new Integer (nMaxHeight);

		if (m_nMaxHeightInLine.size() > m_nParNumber)
		{
			if (nMaxHeight > ((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue())
			{
				m_nMaxHeightInLine.setElementAt(IntegerMaxHeight, m_nParNumber);
			}
		}
		else
		{
			m_nMaxHeightInLine.addElement(IntegerMaxHeight);
		}

		m_nSlicesHeights.addElement(new Integer(nMaxHeight));
		m_Slices.addElement(str);
		m_nSlicesCount++;
	}

	// This function shifts all string info slices up by one position starting from position idx. 
	// When called in order to divide string into two slices text string format is following:
	// first slice - part of the first slice is saved just to let the slices info be right
	// second slice - the rest of the string which does not fit in the line 
	// For all the slices after idx info is changed
	private void	ShiftRightSlicesInfo(int idx, String strFirstSlice, int nFirstSliceWidth, int nSecondSliceWidth)
	{
		int nTotalLineHeight;
		Font TextFont = (Font)m_ParFonts.elementAt(m_nCurrFontIdx);
		FontMetrics fm = m_OffScrGr.getFontMetrics(TextFont);

		// Line height comes from the spacing unit. In percent it is spacing × tallest height /
		// 100, so 120 and 15 give 18. In points the spacing is used as is.
		if (((Integer)m_nLineSpcUnit.elementAt(m_nParNumber)).intValue() == 0)  // percent
			nTotalLineHeight = ((Integer)m_nLineSpacing.elementAt(m_nParNumber)).intValue() *
				((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue() /
				100;
		else   // number of points
			nTotalLineHeight = ((Integer)m_nLineSpacing.elementAt(m_nParNumber)).intValue();

		int			i;
		Integer		Int;
		int nTmp = nTotalLineHeight;
		for (i=m_nSlicesCount-2; i>=idx; i--)
		{
			// for the slices after idx info is copied from position i to position i+1 
			Int = new Integer (((Integer)m_nSlicesXpos.elementAt(i)).intValue() - nFirstSliceWidth);
			if (m_nSlicesXpos.size() > i+1)
				m_nSlicesXpos.setElementAt(Int, i+1);
			else
				m_nSlicesXpos.addElement(Int);

			Int = new Integer (((Integer)m_nSlicesYpos.elementAt(i)).intValue() + nTmp);
			if (m_nSlicesYpos.size() > i+1)
				m_nSlicesYpos.setElementAt(Int, i+1);
			else
				m_nSlicesYpos.addElement(Int);

			Int = (Integer)m_nSlicesWidths.elementAt(i);
			if (m_nSlicesWidths.size() > i+1)
				m_nSlicesWidths.setElementAt(Int, i+1);
			else
				m_nSlicesWidths.addElement(Int);

			Int = (Integer)m_nSlicesHeights.elementAt(i);
			if (m_nSlicesHeights.size() > i+1)
				m_nSlicesHeights.setElementAt(Int, i+1);
			else
				m_nSlicesHeights.addElement(Int);

			Int = (Integer)m_nSlicesFontIdx.elementAt(i);
			if (m_nSlicesFontIdx.size() > i+1)
				m_nSlicesFontIdx.setElementAt(Int, i+1);
			else
				m_nSlicesFontIdx.addElement(Int);

			Int = (Integer)m_nSlicesColorIdx.elementAt(i);
			if (m_nSlicesColorIdx.size() > i+1)
				m_nSlicesColorIdx.setElementAt(Int, i+1);
			else
				m_nSlicesColorIdx.addElement(Int);

			String strRes = (String)m_Slices.elementAt(i);
			if (m_Slices.size() > i+1)	
				m_Slices.setElementAt(strRes, i+1);
			else
				m_Slices.addElement(strRes);

		}
		// adjust Y position of all previous slices and change paragraph height value
		if (m_nLineNumberInPar == 1 && nTotalLineHeight > 0)
		{
			Integer IntegerHeight;

			for (i=m_nPrevSlicesCount; i<m_nSlicesCount; i++)
			{
				IntegerHeight = new Integer (((Integer)m_nSlicesYpos.elementAt(i)).intValue() + nTotalLineHeight);
				m_nSlicesYpos.setElementAt(IntegerHeight, i);
			}

			if (m_nParagraphHeight.size() > m_nParNumber)
			{
				int nParH = ((Integer)m_nParagraphHeight.elementAt(m_nParNumber)).intValue() + nTotalLineHeight;
				m_nParagraphHeight.setElementAt(new Integer(nParH), m_nParNumber);
			}
			else
				m_nParagraphHeight.addElement(new Integer(nTotalLineHeight));
			m_nTextBlockHeight += nTotalLineHeight;

			m_nLineNumberInPar++;
		}

		// set width and X position for second slice
		Integer integerTmp;
		integerTmp = new Integer (fm.stringWidth(strFirstSlice));
		m_nSlicesWidths.setElementAt(integerTmp, idx);
		integerTmp = new Integer (0);
		// The tail always starts its new line at x 0. The line's own X and the indent are added
		// only at draw time.
		m_nSlicesXpos.setElementAt(integerTmp, idx+1);
		integerTmp = new Integer (nSecondSliceWidth);
		m_nSlicesWidths.setElementAt(integerTmp, idx+1);
		if (m_nParagraphHeight.size() > m_nParNumber)
		{
			nTmp = nTotalLineHeight + ((Integer)m_nParagraphHeight.elementAt(m_nParNumber)).intValue();
			m_nParagraphHeight.setElementAt(new Integer(nTmp), m_nParNumber);
		}
		else
			m_nParagraphHeight.addElement(new Integer(nTotalLineHeight));
		m_nTextBlockHeight += nTotalLineHeight;

	}

 /********************************************************************************************************
    Fill information into vectors on paragraph's lines.
    Note. Parameters idxFirst and idxLast are being used to determine first and last index
    in vectors.
 ********************************************************************************************************/
	private void FillLinesInfo(int idxFirst, int idxLast)
	{
		int idx, nTmp, nLineWidth = 0;
		Integer IntegerFirst, IntegerLast, IntegerWidth;

		IntegerFirst = new Integer(idxFirst);
		IntegerLast = new Integer(idxLast);

		// add first and last index of slices refering to the line 
		m_LineFirstSlice.addElement(IntegerFirst);
		m_LineLastSlice.addElement(IntegerLast);

		// find out line width
		for (idx=idxFirst; idx<=idxLast; idx++)
			nLineWidth += ((Integer)m_nSlicesWidths.elementAt(idx)).intValue();
		IntegerWidth = new Integer (nLineWidth);
		m_nLineWidth.addElement(IntegerWidth);

		// increase number of lines in given paragraph
		nTmp = ((Integer)m_nNumOfLines.elementAt(m_nParNumber)).intValue() + 1;
		m_nNumOfLines.setElementAt(new Integer(nTmp), m_nParNumber);
	}

 /********************************************************************************************************
    Function divides one slice onto the head (which fits) and the tail (which is taken 
    to the next line).
    As the result division info is being added to the vectors, and two corresponding slices' 
    info is overwritten in the vectors.
     
    In order to divide slice function calculates which part of slice fits into the line.
    The way is being chosen according to paragraph wrap info.
 ********************************************************************************************************/
	private int DivideSlice(int nPrevStringW, int idx , int nRightBound)
	{
		StringBuffer 	sbWorkStr = new StringBuffer((String)m_Slices.elementAt(idx));	// current sequence of characters 
		int				i = 0, nPrevBound = 0;   // i - current place being affected in the process of searching word's end
		int   			nHeadW = 0;
		int				nTotW = 0;
		int				nTmp = 0;			// width of the whole slice when nothing of it fits
		FontMetrics 	fm;
		int				nChArrLength = sbWorkStr.length();	// is used to receive chars from StringBuffer
		int				nLength = sbWorkStr.length();		// in the process of string division nLength being changed but nChArrLength
															// remains.
		char			cCharArr[] = new char[nChArrLength];

		while (nPrevStringW <= nRightBound && i < nLength)
		{
			if (m_nParaWrap != 1)	// transfer only whole words to the next line
			{
				// right to the end of word
				while (i < nLength && sbWorkStr.charAt(i) != ' ')
					i++;
			}

			// right after the last word
			if (i<nLength && sbWorkStr.charAt(i) == ' ' && i+1==nLength)
				i++;
			// No break point fits, so the whole slice moves down. FillLinesInfo already closed the
			// line with idx as its last slice; here the line is cut back to end at idx-1, with
			// width nPrevStringW.
			if (i==nLength && nPrevBound==0)	// the whole string does not fit
			{
				String  szSlice = sbWorkStr.toString();
				Integer FontIdxInteger = (Integer)m_nSlicesFontIdx.elementAt(idx);
				Font TextFont = (Font)m_ParFonts.elementAt(FontIdxInteger);
				nTmp = m_OffScrGr.getFontMetrics(TextFont).stringWidth(szSlice);

				Integer IntegerLength = new Integer(nPrevStringW);
				m_nLineWidth.setElementAt(IntegerLength, ((Integer)m_nNumOfLines.elementAt(m_nParNumber)).intValue()-1);   // length of str bound. rectangle
				m_LineLastSlice.setElementAt(new Integer(idx-1), ((Integer)m_nNumOfLines.elementAt(m_nParNumber)).intValue()-1);

				// Adjust slices X/Y position
				int nTotalLineHeight;
				Integer IntegerTmp;
				if (((Integer)m_nLineSpcUnit.elementAt(m_nParNumber)).intValue() == 0)  // percent
					nTotalLineHeight = ((Integer)m_nLineSpacing.elementAt(m_nParNumber)).intValue() *
						((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue() /
						100;
				else   // number of points
					nTotalLineHeight = ((Integer)m_nLineSpacing.elementAt(m_nParNumber)).intValue();
				// Slices from idx on shift left by the width left behind and down one line height.
				// For example, nPrevStringW 120 turns a slice at x 150 into x 30; idx itself is
				// then pinned to 0.
				for (i=m_nSlicesCount-1; i>=idx; i--)
				{
					IntegerTmp = new Integer (((Integer)m_nSlicesXpos.elementAt(i)).intValue() - nPrevStringW);
					m_nSlicesXpos.setElementAt(IntegerTmp, i);
					IntegerTmp = new Integer (((Integer)m_nSlicesYpos.elementAt(i)).intValue() + nTotalLineHeight);
					m_nSlicesYpos.setElementAt(IntegerTmp, i);
				}
				m_nSlicesXpos.setElementAt(new Integer(0), idx);

				// Increase paragraph height value
				if (m_nParagraphHeight.size() > m_nParNumber)
				{
					int nParH = nTotalLineHeight + ((Integer)m_nParagraphHeight.elementAt(m_nParNumber)).intValue();
					m_nParagraphHeight.setElementAt(new Integer(nParH), m_nParNumber);
				}
				else
					m_nParagraphHeight.addElement(new Integer(nTotalLineHeight));
				m_nTextBlockHeight += nTotalLineHeight; 

				return nTmp;
			}

			// single words in string
			for (int temp=0; temp<nChArrLength; temp++)
				cCharArr[temp] = '\0';
		
			// In wrap mode 1 any character may end a line. The loop tries the longest head first
			// and stops at the first prefix that fits, so it searches from j = nLength down.
			if (m_nParaWrap == 1)	// wrap any way - to the last symbol
			{
				sbWorkStr.getChars(nPrevBound, i, cCharArr, 0);
				Integer IntegerF = (Integer)m_nSlicesFontIdx.elementAt(idx);
				Font TextFont = (Font)m_ParFonts.elementAt(IntegerF);
				fm = m_OffScrGr.getFontMetrics(TextFont);

				for (int j=nLength; j>nPrevBound; j--)
				{
					sbWorkStr.getChars(nPrevBound, j, cCharArr, 0);
					IntegerF = (Integer)m_nSlicesFontIdx.elementAt(idx);
					TextFont = (Font)m_ParFonts.elementAt(IntegerF);
					fm = m_OffScrGr.getFontMetrics(TextFont);   // in order to calculate position of cursor
					nHeadW = fm.charsWidth(cCharArr , 0 , (j - nPrevBound));

					// head fits into the line
					if (nPrevStringW+nHeadW <= nRightBound)
					{
						i = j;
						break;
					}
				}	//	for j
			}	//	if (wrap)
			else
			{
				if (m_nParaWrap != 1)	// we are at the end of the word
				{
					// we get to the first symbol after the word
					while (i<nLength && sbWorkStr.charAt(i) == ' ')
						i++;
				}
				sbWorkStr.getChars(nPrevBound, i, cCharArr, 0);
				Integer IntegerF = (Integer)m_nSlicesFontIdx.elementAt(idx);
				Font TextFont = (Font)m_ParFonts.elementAt(IntegerF);
				fm = m_OffScrGr.getFontMetrics(TextFont);
				nHeadW = fm.charsWidth(cCharArr , 0 , i - nPrevBound);
			}

			if (nPrevStringW+nHeadW > nRightBound)	// exceeded right bound
			{
				// shift string to the word bound
				if (nPrevStringW + nHeadW > nRightBound && i == 1)	// very narrow line
				{
					nPrevBound = i;
					continue;
				}
				// The line is still empty and no bound has been found yet. The first word is
				// forced onto the line even though it overflows, so every pass makes progress.
				if (nPrevStringW == 0 && nPrevBound == 0)
				{
					nPrevStringW += nHeadW;   // nHeadW == prev. string width +/- word width
					nPrevBound = i;
				}

				sbWorkStr.getChars(0, nPrevBound, cCharArr, 0);    // add string to the word bound:    sbWorkStr ==> cCharArr
				String tmpStr1 = new String(cCharArr, 0, nPrevBound);
				// The count is raised before the shift because ShiftRightSlicesInfo takes
				// m_nSlicesCount-2 as the last source slice and copies it into the new last
				// position.
				m_nSlicesCount++;
				// add the rest of the string to destroyed slice
				sbWorkStr.getChars(nPrevBound, nLength, cCharArr, 0);		// sbWorkStr==>cCharArr
				nTotW = fm.charsWidth(cCharArr , 0 , nLength - nPrevBound);

				// change width of string and it's height
				Integer i1 = new Integer (nPrevStringW);
				m_nLineWidth.setElementAt(i1, ((Integer)m_nNumOfLines.elementAt(m_nParNumber)).intValue()-1);   // length of str bound. rectangle
				// The old idx is passed and idx then moves on, so from here idx names the tail
				// slice and idx-1 names the head.
				ShiftRightSlicesInfo(idx++, tmpStr1, nPrevStringW, nTotW);
																								// Shift slices on one position
				m_Slices.setElementAt(tmpStr1, idx-1);				// Divide string onto two slices (reffering to strings)
				// The tail starts the new line, so the line's tallest height restarts from the
				// tail's font height, or from 0 when the tail is empty.
				if (nTotW > 0)		// if the tail is not empty
				{
					Integer IntegerTmp = new Integer (fm.getHeight());
					m_nMaxHeightInLine.setElementAt(IntegerTmp, m_nParNumber);
				}
				else
				{
					Integer IntegerTmp = new Integer (0);
					m_nMaxHeightInLine.setElementAt(IntegerTmp, m_nParNumber);
				}

				// if tail exceeds the rectangle, we copy it to sbWorkStr and continue the process
				if (nTotW > nRightBound)
				{
					if (nPrevBound > 0)
					{
						sbWorkStr.setLength(0);
						nLength -= nPrevBound;
						sbWorkStr.append(cCharArr, 0, nLength);
					}

					i = nPrevBound = 0;
					nPrevStringW = 0;

					// fill information on the line moved to the next
					FillLinesInfo((idx), idx);
				}
				else
				{
					// join line
					if (nPrevBound > 0)
					{
						String tmpStr2 = new String(cCharArr, 0, nLength - nPrevBound);
						m_Slices.setElementAt(tmpStr2, idx);   // idx is already increased	
					}
					return nTotW;
				}
			}
			else
			{
				nPrevStringW += nHeadW;   // nHeadW == prev. string width +/- word width
				nPrevBound = i;
			}
		}   // while (nPrevStringW <= nRightBound && i < nLength)
		return nTmp;
	}


	/**
	 * Breaks the current paragraph's slices, those in [m_nPrevSlicesCount, m_nSlicesCount), into
	 * lines. It fills the line vectors and adds one cumulative entry to m_nNumOfLines.
	 */
	private void DoTextWrapping()
	{
		int				j, z, nMaxHeightTmp;
		int				nRightBound;
		int				nPrevStringW = 0;
		int				idx = m_nPrevSlicesCount;		// the first slice in new line
		int				nCurSliceHeight;
		int				nFirstBufferSlice;
		Integer			IntegerF;

		// new line for the current paragraph
		nFirstBufferSlice = idx;
		// The paragraph's tallest height is saved because it is reset to 0 below for per-line
		// tracking. It is put back at the end if no line set it.
		nMaxHeightTmp = ((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue();
		// Just one time called on paragraph
		if (m_nMaxHeightInLine.size() > m_nParNumber)
			m_nMaxHeightInLine.setElementAt(new Integer(0), m_nParNumber);
		else
			m_nMaxHeightInLine.addElement(new Integer(0));
		
		// m_nNumOfLines is cumulative. The new paragraph's entry starts at the previous total, and
		// FillLinesInfo raises it once per line.
		if (m_nNumOfLines.isEmpty())  // to initialize
			m_nNumOfLines.addElement(new Integer(0));
		else
			m_nNumOfLines.addElement(m_nNumOfLines.lastElement());

		for (j=this.m_nPrevSlicesCount; j<this.m_nSlicesCount; j++, idx++)
		{
			if (m_nLineNumberInPar == 1)
			{
				// The first line is narrowed by the first indent and later lines by the left
				// indent. For example, width 300 with right indent 10 and first indent 20 gives
				// 270.
				nRightBound = m_ntRectWidth - ((Integer)m_nRightIndent.elementAt(m_nParNumber)).intValue() -
					((Integer)(m_nFirstIndent.elementAt(m_nParNumber))).intValue();
			}
			else
			{
				nRightBound = m_ntRectWidth - ((Integer)m_nRightIndent.elementAt(m_nParNumber)).intValue() -
					((Integer)(m_nLeftIndent.elementAt(m_nParNumber))).intValue();
			}

			nCurSliceHeight = ((Integer)(m_nSlicesHeights.elementAt(idx))).intValue();
			int nLineMaxHeight = ((Integer)(m_nMaxHeightInLine.elementAt(m_nParNumber))).intValue();
			if (nCurSliceHeight > nLineMaxHeight)
			{
				IntegerF = new Integer(nCurSliceHeight);
				m_nMaxHeightInLine.setElementAt(IntegerF, m_nParNumber);
			}

			int nCurLength = ((Integer)(m_nSlicesWidths.elementAt(idx))).intValue();
			// The slice fits but is taller than the line so far. Every slice of the current line,
			// and any after it, moves down by the extra height.
			if (nPrevStringW + nCurLength <= nRightBound && nLineMaxHeight < nCurSliceHeight && nLineMaxHeight > 0)
			{
				// the slice fits but is higher than the line so far - increase the line height
				int nTotalLineHeight = 0;
				if (((Integer)m_nLineSpcUnit.elementAt(m_nParNumber)).intValue() == 0)  // percent
				{
					nTotalLineHeight = ((Integer)m_nLineSpacing.elementAt(m_nParNumber)).intValue() *
						((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue() /
						100;
				}
				else   // number of points
				{
					nTotalLineHeight = ((Integer)m_nLineSpacing.elementAt(m_nParNumber)).intValue();
				}
				// adjust Y position of all previous slices including those which are being
				// considered now in this function, and change paragraph height value
				int nShiftY;
				if (m_nLineNumberInPar> 1)
				{
					int nPrevLineFirst = ((Integer)m_LineFirstSlice.elementAt(m_nLineNumberInPar-2)).intValue();
					nShiftY = nTotalLineHeight - ((Integer)(m_nSlicesYpos.elementAt(nFirstBufferSlice))).intValue() +
						((Integer)(m_nSlicesYpos.elementAt(nPrevLineFirst))).intValue();
				}
				else
					nShiftY = nTotalLineHeight - ((Integer)(m_nSlicesYpos.elementAt(nFirstBufferSlice))).intValue();
				// nShiftY>0 makes sure slices only ever move down here and are never pulled up.
				for (z=nFirstBufferSlice; nShiftY>0 && z<this.m_nSlicesCount; z++)
				{
					IntegerF = new Integer (((Integer)m_nSlicesYpos.elementAt(z)).intValue() + nShiftY);
					m_nSlicesYpos.setElementAt(IntegerF, z);
				}
				if (nShiftY>0 && m_nParagraphHeight.size() > m_nParNumber)
				{
					IntegerF = new Integer (((Integer)m_nParagraphHeight.elementAt(m_nParNumber)).intValue() + nShiftY);
					m_nParagraphHeight.setElementAt(IntegerF, m_nParNumber);
					m_nTextBlockHeight += nShiftY;
				}

				nPrevStringW += nCurLength;
			}
			else if (nPrevStringW + nCurLength <= nRightBound)
			{
				nPrevStringW += nCurLength;
			}
			else
			{
				// Add information on previous line - call FillLinesInfo function
				if (m_LineFirstSlice == null)
				{
					m_LineFirstSlice = new Vector(10, 10);
					m_LineLastSlice = new Vector(10, 10);
					m_nLineWidth = new Vector(10, 10);
					m_nLineXpos = new Vector(10, 10);
				}
				// The overflowing slice idx is counted into the line for now. DivideSlice then
				// trims the line back to the part that fits.
				FillLinesInfo(nFirstBufferSlice, idx);

				// go to new line
				nFirstBufferSlice = idx;
				int nPrevSlicesCount = this.m_nSlicesCount;

				// Divide text into slices
				if (nPrevStringW > nRightBound)
				{
					nPrevStringW = nRightBound;
				}
				nPrevStringW = DivideSlice(nPrevStringW, idx, nRightBound);
				// DivideSlice may add slices. All three cursors skip the added ones so they are
				// not measured a second time.
				nFirstBufferSlice = nFirstBufferSlice + (this.m_nSlicesCount - nPrevSlicesCount);
				idx += (this.m_nSlicesCount - nPrevSlicesCount);
				j += (this.m_nSlicesCount - nPrevSlicesCount);
			}
		}

		// fill information on the last line
		if (this.m_nSlicesCount > nFirstBufferSlice)
		{
			FillLinesInfo(nFirstBufferSlice, this.m_nSlicesCount-1);
		}

		// if height value is not set, use previous one
		if (((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue() == 0)
			m_nMaxHeightInLine.setElementAt(new Integer(nMaxHeightTmp), m_nParNumber);
	}
		
	// Fill position of slices on horisontal according to alignment type
	// Info on position of each line is being added into corresponding Vector 
	private void FillLinesXpos(int nLinesIdxFirst, int nLinesIdxLast)
	{
		int j, nTmp;

		switch (((Integer)m_nAlignment.elementAt(m_nParNumber)).intValue())
		{
			case 1: //case ALIGN_TEXT_CENTER:
				// Addition of X position for slices in one line relative to rectangle bound
				for (j=nLinesIdxFirst; j<nLinesIdxLast; j++)
				{
					int nW = ((Integer)m_nLineWidth.elementAt(j)).intValue();
					if (j == nLinesIdxFirst)
						nTmp = (m_ntRectWidth - ((Integer)m_nRightIndent.elementAt(m_nParNumber)).intValue() -
						((Integer)m_nFirstIndent.elementAt(m_nParNumber)).intValue() - nW)/2+m_ntRectX;
					else
						nTmp = (m_ntRectWidth - ((Integer)m_nRightIndent.elementAt(m_nParNumber)).intValue() -
						((Integer)m_nLeftIndent.elementAt(m_nParNumber)).intValue() - nW)/2+m_ntRectX;
					m_nLineXpos.addElement(new Integer (nTmp));
				}
				break;

			case 2: //case ALIGN_TEXT_RIGHT:
				for (j=nLinesIdxFirst; j<nLinesIdxLast; j++)
				{
					int nW = ((Integer)m_nLineWidth.elementAt(j)).intValue();
					if (j == nLinesIdxFirst)
						nTmp = m_ntRectWidth - ((Integer)m_nRightIndent.elementAt(m_nParNumber)).intValue() -
						((Integer)m_nFirstIndent.elementAt(m_nParNumber)).intValue() - nW+m_ntRectX;
					else
						nTmp = m_ntRectWidth - ((Integer)m_nRightIndent.elementAt(m_nParNumber)).intValue() -
						((Integer)m_nLeftIndent.elementAt(m_nParNumber)).intValue() - nW+m_ntRectX;
					m_nLineXpos.addElement(new Integer (nTmp));
				}
				break;

			default: // case ALIGN_TEXT_LEFT:
				for (j=nLinesIdxFirst; j<nLinesIdxLast; j++)
					m_nLineXpos.addElement(new Integer(m_ntRectX));
				break;
		}
	}
 
/************************************************************************************************
    The purpose of the function is to find out dimensions of each paragraph, independently
    if it is in the one line, more than one lines, is empty or is not visible - uses
    additional info.
    Function is responsible for:
    1) find out paragraph dimension;
    2) fill information on paragraph into corresponding vectors;
    3) wrap text to the next line if necessary by calling DoTextWrapping function;
************************************************************************************************/
	private void CalculateTextDimensions()
	{
		int nTmp, nYpos;

		// To start from the new Y position of paragraph within block:
		int nRightBound;

		// adjust the right edge of text for right indent and first indent for the current paragraph
		nRightBound = m_ntRectWidth - ((Integer)m_nRightIndent.elementAt(m_nParNumber)).intValue() -
			((Integer)m_nFirstIndent.elementAt(m_nParNumber)).intValue();

		// find out space before paragraph - according to paragraph's vertical aljusting
		if (((Integer)m_nParSpcBUnit.elementAt(m_nParNumber)).intValue() == 0)  // percent
		{
			nTmp = ((Integer)m_nParSpaceBefore.elementAt(m_nParNumber)).intValue() *
				((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue() /
				100;
		}
		else   // number of points
		{
			nTmp = ((Integer)m_nParSpaceBefore.elementAt(m_nParNumber)).intValue();
		}
		// Space before is never applied to the first paragraph of a block.
		if (m_nParNumber == 0)
			nTmp = 0;
		nYpos = m_ntRectY + ((Integer)(m_nParagraphYpos.elementAt(m_nParNumber))).intValue()+nTmp;
		Integer Integer1 = new Integer(nYpos-m_ntRectY);
		m_nParagraphYpos.setElementAt(Integer1, m_nParNumber);

		m_nTextBlockHeight += nTmp;
		
		// Wrapping happens only when the text is wider than the room left, the room is positive,
		// and wrapping is not switched off (m_nParaWrap 0).
		if (nRightBound < m_nTotalWidth && nRightBound>0 && m_nParaWrap != 0)		// more than one line
		{
			int nFirst, nLast;

			if (m_nParNumber == 0 || m_nNumOfLines.size() == 0)
				nFirst = 0;
			else
				nFirst = ((Integer)(m_nNumOfLines.elementAt(m_nParNumber-1))).intValue();

			DoTextWrapping();
			nLast = ((Integer)(m_nNumOfLines.elementAt(m_nParNumber))).intValue();

			FillLinesXpos(nFirst, nLast);
			m_nParFirstItem.addElement(new Integer (nFirst));
			m_nParLastItem.addElement(new Integer (nLast));
			m_nParWrapState.addElement(new Integer(1));
			m_nParagraphXpos.addElement(new Integer(0));
		}
		else if (m_nSlicesCount > this.m_nPrevSlicesCount)  // do not process empty paragraphs: no rectangle to fill info will be found
		{																		   // in FillLinesXpos function
			// find out text's height: counting of m_nNumOfLines so check up for paragraph's vertical aljusting
			if (m_nParNumber == 0)
				m_nNumOfLines.addElement(new Integer(0));
			else
			{
				m_nNumOfLines.addElement(m_nNumOfLines.elementAt(m_nParNumber-1));
			}

			int x1;
			switch (((Integer)m_nAlignment.elementAt(m_nParNumber)).intValue())
			{
			case 1: //case ALIGN_TEXT_CENTER:
				// Centring is done inside the room left after the indents, and the first indent is
				// added afterwards. For example, room 260 and text 200 give x1 = 30 + m_ntRectX.
				x1 = ((nRightBound - m_nTotalWidth)/2) + m_ntRectX;
				break;

			case 2: //case ALIGN_TEXT_RIGHT:
				x1 = nRightBound - m_nTotalWidth + m_ntRectX;
				break;

			default: // case ALIGN_TEXT_LEFT:
				x1 = m_ntRectX;
				break;

			}// switch

			int nTotalLineHeight;

			if (((Integer)m_nLineSpcUnit.elementAt(m_nParNumber)).intValue() == 0)  // percent
				nTotalLineHeight = ((Integer)m_nLineSpacing.elementAt(m_nParNumber)).intValue() *
					((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue() /
					100;
			else   // number of points
				nTotalLineHeight = ((Integer)m_nLineSpacing.elementAt(m_nParNumber)).intValue();

			// adjust height to line spacing
			nYpos += nTotalLineHeight;
			// A single-line paragraph keeps its slices at Y 0, so the paragraph's own Y moves down
			// one line height to reach the baseline. A wrapped paragraph puts that height into the
			// slice Y values instead.
			Integer IntegerF = new Integer(((Integer)m_nParagraphYpos.elementAt(m_nParNumber)).intValue()+ nTotalLineHeight);
			m_nParagraphYpos.setElementAt(IntegerF, m_nParNumber);
			if (m_nParagraphHeight.size() > m_nParNumber)
			{
				nTmp = nTotalLineHeight + ((Integer)m_nParagraphHeight.elementAt(m_nParNumber)).intValue();
				m_nParagraphHeight.setElementAt(new Integer(nTmp), m_nParNumber);
			}
			else
				m_nParagraphHeight.addElement(new Integer(nTotalLineHeight));
			m_nTextBlockHeight += nTotalLineHeight;

			x1 += ((Integer)m_nFirstIndent.elementAt(m_nParNumber)).intValue();

			m_nParagraphXpos.addElement(new Integer (x1));
			m_nParFirstItem.addElement(new Integer (this.m_nPrevSlicesCount));
			m_nParLastItem.addElement(new Integer (this.m_nSlicesCount));
			m_nParWrapState.addElement(new Integer(0));
		}
		else	// empty paragraph
		{
			// move Y position
			if (m_nParagraphHeight.size() > m_nParNumber)
			{
				nTmp = nTmp + ((Integer)m_nParagraphHeight.elementAt(m_nParNumber)).intValue();
				m_nParagraphHeight.setElementAt(new Integer(nTmp), m_nParNumber);
			}
			else
				m_nParagraphHeight.addElement(new Integer(nTmp));
			m_nTextBlockHeight += nTmp;
		}

	}

	private void DisplayTextString()
	{
		int j, z;
		int y;
		int nTmp = 0;
		Integer 	IntegerF;
		FontMetrics	fm;
		Font		TextFont;
		Color		TextColor;
		int			nBAljustPos = 0;
		int		nIndent, idx;

		// find out block's vertical position 
		int nBlockY;
		switch(m_nVerticalAlign)
		{
			case 1:  // ALIGN_TEXT_MIDDLE:  
				// Centre offset, for example rectangle height 200 and block 120 give 40.
				nBAljustPos = (m_ntRectHeight-m_nTextBlockHeight)/2;
				break;
			case 2:  // ALIGN_TEXT_BOTTOM:
				nBAljustPos = m_ntRectHeight-m_nTextBlockHeight;
				break;
			default: // case ALIGN_TEXT_TOP:
				break;
		}

		// Only paragraphs below m_nParNumber are drawn; 'e' has already counted the last one.
		for (j=0; j<m_nParNumber; j++)
		{
			nBlockY = ((Integer)m_nParagraphYpos.elementAt(j)).intValue() + nBAljustPos+m_ntRectY;
			IntegerF = (Integer)m_nParWrapState.elementAt(j);

			// wrap state
			if (IntegerF.intValue() == 1)
			{
				String szSliceStr;
				int nFirst = ((Integer)m_nParFirstItem.elementAt(j)).intValue();
				int nLast = ((Integer)m_nParLastItem.elementAt(j)).intValue();
				for (z=nFirst; z<nLast; z++)
				{
					Integer IntegerLineFirst = (Integer)m_LineFirstSlice.elementAt(z);
					Integer IntegerLineLast = (Integer)m_LineLastSlice.elementAt(z);
					Integer IntegerLineX = (Integer)m_nLineXpos.elementAt(z);
					for (int nCount=IntegerLineFirst.intValue(); nCount<=IntegerLineLast.intValue(); nCount++)
					{
						// set font and it's color
						IntegerF = (Integer)m_nSlicesColorIdx.elementAt(nCount);
						TextColor = (Color)m_SlicesColor.elementAt(IntegerF);
						IntegerF = (Integer)m_nSlicesFontIdx.elementAt(nCount);
						TextFont = (Font)m_ParFonts.elementAt(IntegerF);
						m_OffScrGr.setColor(TextColor);
						m_OffScrGr.setFont(TextFont);

						// find out descent in order to adjust Y position whenever it is necessary,
						// needed also to define VerticalAlign
						fm = m_OffScrGr.getFontMetrics(TextFont);
						int nDescent = fm.getMaxDescent();
						nTmp = ((Integer)m_nSlicesYpos.elementAt(nCount)).intValue();
						// Slice Y marks the bottom of its line. Lifting it by the font's largest
						// descent turns it into a drawString baseline.
						y = nTmp + (nBlockY-nDescent);

						// find out first indent on the first line and left indent on others
						if (z==nFirst)
							nIndent = ((Integer)m_nFirstIndent.elementAt(j)).intValue();
						else
							nIndent = ((Integer)m_nLeftIndent.elementAt(j)).intValue();

						// set slice's string, color, font, style (if neccessary - for font underlined and
						// strikethrouth) and display it:
						szSliceStr = (String)m_Slices.elementAt(nCount);
						// The style bits are looked up by the slice's font index, because
						// m_nSlicesFontStyle runs in parallel with m_ParFonts and not with the
						// slices.
						short sCurrStyle = ((Short)m_nSlicesFontStyle.elementAt((Integer)m_nSlicesFontIdx.elementAt(nCount))).shortValue();

						if (sCurrStyle>=8 && szSliceStr.length()>0)		// if text attribute is more than bold/italic
						{
							AttributedString 	strAttr = new AttributedString(szSliceStr);
							strAttr.addAttribute(TextAttribute.FONT, TextFont);

							if ((sCurrStyle & 8) > 0)
								strAttr.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
							if ((sCurrStyle & 16) > 0)
								strAttr.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
							if ((sCurrStyle & 32) > 0)   // superscript
							{
								// Superscript rises by 30 percent of one and a half font heights.
								// A height of 16 gives 24 and a 7-pixel lift.
								int nNewHeight = fm.getHeight() * 3/2;
								int nY0Off = nNewHeight*30/100;
								y -= nY0Off;	// superscripting offset
							}
							if ((sCurrStyle & 64) > 0)   // subscript
							{
								// Subscript drops by 25 percent of the same figure. A height of 16
								// gives 6 pixels.
								int nNewHeight = fm.getHeight() * 3/2;
								int nY0Off = nNewHeight*25/100;
								y += nY0Off;	// subscripting offset
							}
							int nT = IntegerLineX.intValue() + (((Integer)m_nSlicesXpos.elementAt(nCount)).intValue());
							m_OffScrGr.drawString(strAttr.getIterator(), nT + nIndent, y);
						}
						else
						{
							m_OffScrGr.drawString(szSliceStr,	IntegerLineX.intValue()+
							(((Integer)m_nSlicesXpos.elementAt(nCount)).intValue()) + nIndent, y);
						}
					}
				}
			}
			else	// not wrap state
			{
				Integer IntegerPar = (Integer)m_nParagraphXpos.elementAt(j);
				int nCount = ((Integer)m_nParFirstItem.elementAt(j)).intValue();
				int nLast = ((Integer)m_nParLastItem.elementAt(j)).intValue();

				for (idx=nCount; idx<nLast; idx++)
				{
					IntegerF = (Integer)m_nSlicesColorIdx.elementAt(idx);
					TextColor = (Color)m_SlicesColor.elementAt(IntegerF);
					IntegerF = (Integer)m_nSlicesFontIdx.elementAt(idx);
					TextFont = (Font)m_ParFonts.elementAt(IntegerF);

					// find out descent in order to adjust Y position whenever it is neccessary,
					// needed also to define VerticalAlign
					fm = m_OffScrGr.getFontMetrics(TextFont);
					int nDescent = fm.getMaxDescent();
					y = nBlockY - nDescent;

					m_OffScrGr.setColor(TextColor);
					m_OffScrGr.setFont(TextFont);
					String	szSliceStr = (String)m_Slices.elementAt(idx);
					
					// set font style 
 					short sCurrStyle = ((Short)m_nSlicesFontStyle.elementAt((Integer)m_nSlicesFontIdx.elementAt(idx))).shortValue();

					if (sCurrStyle>=8 && szSliceStr.length()>0)	// if text attribute is more than bold/italic
					{
						AttributedString 	strAttr = new AttributedString(szSliceStr);
						strAttr.addAttribute(TextAttribute.FONT, TextFont);

						if ((sCurrStyle & 8) > 0)
						{
							strAttr.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
						}
						if ((sCurrStyle & 16) > 0)
						{
							strAttr.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
						}
						if ((sCurrStyle & 32) > 0)
						{
							// find out font's height - superscript
							int nNewHeight = (fm.getHeight()) * 3 / 2;
							int nY0Off = nNewHeight * 30 / 100;
							y -= nY0Off;
						}
						if ((sCurrStyle & 64) > 0)
						{
							// find out font's height - subscript
							int nNewHeight = (fm.getHeight()) * 3 / 2;
							int nY0Off = nNewHeight * 25 / 100;
							y += nY0Off;			//subscripting offset
						}
						m_OffScrGr.drawString(strAttr.getIterator(), IntegerPar.intValue() +
							((Integer)m_nSlicesXpos.elementAt(idx)).intValue(), y);
					}
					else
					{
						m_OffScrGr.drawString(szSliceStr,	IntegerPar.intValue() +
									((Integer)m_nSlicesXpos.elementAt(idx)).intValue(),
									y + ((Integer)m_nSlicesYpos.elementAt(idx)).intValue());
					}
				}
			}
		}
	}

	// formatting rectangle is not set
	private void DisplayTextStringPrim()
	{
		int				j;
		FontMetrics		fm;
		Font			TextFont;
		Color			TextColor;
		int				idx;
		int				nVerticalAlign1;
		int				nSliceWidth;
		int				centreX, centreY;
		int				nRotateY, nRotateX;
		int				nRotX, nRotY;
		double    		d1, d2, d3;
		double			dParam;
		AffineTransform at;

		int nCurrentY = m_ntRectY;
		int nMaxSliceWidth = 0;	// width of the widest slice
		int nBlockHeight = 0;		// total height of the block

		// find out how the text is placed relative to its Y position
		switch(m_nVerticalAlign)
		{
			// Vertical alignment 0, 1 and 2 maps to anchor codes top, half ascent and above
			// descent.
			case 0:
				nVerticalAlign1 = 1;
				break;
			case 1:
				nVerticalAlign1 = 3;
				break;
			case 2:
				nVerticalAlign1 = 5;
				break;
			default:
				nVerticalAlign1 = m_nVerticalAlign/4;
				break;
		}

		// find out text's rectangle boundaries for rotated text block
		for (j=0; j<m_nSlicesCount; j++)
		{
			TextFont = (Font)m_ParFonts.elementAt((Integer)m_nSlicesFontIdx.elementAt(j));
			fm = m_OffScrGr.getFontMetrics(TextFont);
			nSliceWidth = fm.stringWidth((String)m_Slices.elementAt(j));
			if (nMaxSliceWidth < nSliceWidth)
			{
				nMaxSliceWidth = nSliceWidth;
			}
			if (j < m_nParagraphHeight.size())
				nBlockHeight += ((Integer)m_nParagraphHeight.elementAt(j)).intValue();
		}
		// coordinates of rotation center point
		centreX = m_ntRectX + nMaxSliceWidth/2;
		centreY = m_ntRectY + nBlockHeight/2;

		for (j=0; j<m_nSlicesCount; j++)
		{
			// set font and color
			TextColor = (Color)m_SlicesColor.elementAt((Integer)m_nSlicesColorIdx.elementAt(j));
			TextFont = (Font)m_ParFonts.elementAt((Integer)m_nSlicesFontIdx.elementAt(j));
			m_OffScrGr.setColor(TextColor);
			m_OffScrGr.setFont(TextFont);
			fm = m_OffScrGr.getFontMetrics(TextFont);
			nSliceWidth = fm.stringWidth((String)m_Slices.elementAt(j));

			if (j < m_nAlignment.size())
				idx = ((Integer)m_nAlignment.elementAt(j)).intValue();
			else
				idx = 0;

			nRotX = m_ntRectX;	// each slice is shifted from x by its own alignment
			switch (idx)
			{
				case 1: //case ALIGN_TEXT_CENTER:
					nRotX += (nMaxSliceWidth - nSliceWidth)/2;
					break;

				case 2: //case ALIGN_TEXT_RIGHT:
					nRotX += nMaxSliceWidth - nSliceWidth;
					break;

				default: //case ALIGN_TEXT_LEFT:
					break;

			}// switch

			switch (nVerticalAlign1)
			{
				case 2:
					nRotY = nCurrentY + fm.getAscent();
					break;
				case 3:
					nRotY = nCurrentY + fm.getAscent()/2;
					break;
				case 4:  // baseline
					nRotY = nCurrentY;
					break;
				case 5:
					nRotY = nCurrentY - fm.getDescent();
					break;
				default:  // top
					nRotY = nCurrentY + fm.getMaxAscent();
					break;
			}// switch

			if (m_nRotationDegree != 0)		// text is to be rotated
			{
				// actual angle
				d1 = Math.PI * (3600 - m_nRotationDegree) / 1800.0;
				at = new AffineTransform();
				at.rotate(d1);
				Font rotatedFont = TextFont.deriveFont(at);
				m_OffScrGr.setFont(rotatedFont);

				// rotation around the center point
				d2 = nRotX - centreX;
				d3 = nRotY - centreY;
				dParam = Math.sqrt(d2*d2+d3*d3);
				d2 = Math.atan2(d3, d2);
				d2 += d1;
				d3 = dParam * Math.cos(d2);
				d2 = dParam * Math.sin(d2);
				nRotateY = (int)(0.5+d2);
				nRotateX = (int)(0.5+d3);
				
				// display text
				m_OffScrGr.drawString((String)m_Slices.elementAt(j), nRotateX + centreX, nRotateY + centreY);

				// adjust vertical position calculated with no rotation
				if (j < m_nParagraphHeight.size())
				{
					nCurrentY += ((Integer)m_nParagraphHeight.elementAt(j)).intValue();
				}
			}
			else
			{
				m_OffScrGr.drawString((String)m_Slices.elementAt(j), nRotX, nRotY);

				if (j < m_nParagraphHeight.size())
				{
					nCurrentY += ((Integer)m_nParagraphHeight.elementAt(j)).intValue();
				}
			}
		} // for
}

/************************************************************
    Function handles drawing of image read from the linked
    image file.
************************************************************/
	private void HandleImg(StringTokenizer st, Enumeration enumStrings)
	{
		URL picFileUrl = null;
		URL imgURL = null;
		BufferedImage img;

		String szTmp1 = st.nextToken();
		int nXPos = Integer.parseInt(szTmp1);
		szTmp1 = st.nextToken();
		int nYPos = Integer.parseInt(szTmp1);
		szTmp1 = st.nextToken();
		int nImgWidth = Integer.parseInt(szTmp1);
		szTmp1 = st.nextToken();
		int nImgHeight = Integer.parseInt(szTmp1);

		// The source and link are the next two data lines. Reading them moves paint's enumeration
		// past them.
		String szSrc = (String)enumStrings.nextElement();
		String szLink = (String)enumStrings.nextElement();

		try
		{
			// Find "link=" string and use it to filter real file name
			int nIdx = szLink.lastIndexOf("link=");
			int nIdx2 = m_PictFile.lastIndexOf("link=");
			if (nIdx != -1 && nIdx2 != -1)
			{
				String filename = szLink.substring(nIdx);
				String secondPart = m_PictFile.substring(0, nIdx2);
				picFileUrl = new URL(secondPart.concat(filename));
				// Cleared so that resolving against picFileUrl below does not apply the link a
				// second time.
				szLink = "";
			}
			else
			{
				// we have case like blank.gif in the same directory with datafile
				picFileUrl = new URL(getDocumentBase(), szSrc);
			}
		}
		catch (MalformedURLException a)
		{
			System.err.println("Error MalformedURLException");
		}

		try
		{
			imgURL = new URL(picFileUrl, szLink);
		}
		catch (MalformedURLException b)
		{
			System.err.println("kvVector: Failed to open image file " + szLink);
			return;
		}

	
		ImageIO.setUseCache(false);	// the host's sandbox allows no temporary cache file
		try
		{
			img = ImageIO.read(imgURL);
		}
		catch (IOException b)
		{
			System.err.println("kvVector: Exception in ImageIO.read : " + b.getMessage());
			return;
		}

		m_OffScrGr.drawImage(img, nXPos, nYPos, nImgWidth, nImgHeight, null);
	}

	// renders all records into the offscreen image and copies it to the screen
	public void paint(Graphics gr)
	{
		String 		 	sLine;
		StringTokenizer st, stPoints;
		int				nPointsCount;
		int				nParProcessed = 0;
		int				nRectX, nRectY;

		// convert input data to string tokens and process them
		Enumeration enumStrings = m_DataVector.elements();
		Rectangle clipBound = new Rectangle(0, 0, this.getWidth(), this.getHeight());

		// Clear offscreen image
		m_OffScrGr.setClip(clipBound);	// whatever clip the last paint left
		m_OffScrGr.setPaint(Color.white);
		m_OffScrGr.fill(clipBound);

		// clipping
		m_ClipShapeCurrent = m_OffScrGr.getClip();
		// Element 0 of the stack is the full-component clip. Record 'q' mode 0 never removes it.
		m_ClipShapeStack.removeAllElements();	// clips of an earlier paint are not restored
		m_ClipShapeStack.addElement(m_ClipShapeCurrent);
		// end clipping

		while (enumStrings.hasMoreElements()) 
		{
			sLine = (String)enumStrings.nextElement();
			st = new StringTokenizer(sLine, ",");
			String sToken = st.nextToken();
 			switch(sToken.charAt(0))
			{
				case 'a':
				{
					// color of line
					int nColorRed = Integer.parseInt(st.nextToken());
					int nColorGreen = Integer.parseInt(st.nextToken());
					int nColorBlue = Integer.parseInt(st.nextToken());
					m_LineColor = new Color(nColorRed, nColorGreen, nColorBlue);

					// set regime which is used to draw shape's boundaries - to the same fields also boundarie's
					// color will be passed from record 't'
					m_nLineMode = Integer.parseInt(st.nextToken());

					// border's line variables
					if (st.hasMoreTokens())
					{
						m_nLineType = Integer.parseInt(st.nextToken());
						m_nLineSize = Integer.parseInt(st.nextToken());
					}

					// fill mode follows the line mode, fill is transparent, edge uses line color
					m_nFillMode = m_nLineMode;
					m_bIsTransparentFill = true;
					if (m_nLineSize>0)
						m_bIsTransparentEdge = false;
					m_EdgColor = m_LineColor;
				}
				break;

				case 'c':
				{
					this.GetTextCharAtts(st);
					m_cszCharAtts = sLine;
				}
				break;

				case 'u':
				case 'b':
				{
					boolean bBullet = (sToken.charAt(0) == 'b');
					nParProcessed = 0;

					// do we have current character and paragraph attributes?
					while (m_nAlignment.size() <= m_nParNumber)
					{
						StringTokenizer stAtts = new StringTokenizer(m_cszParaAtts, ",");
						stAtts.nextToken();
						this.GetTextParaAtts(stAtts);

						stAtts = new StringTokenizer(m_cszCharAtts, ",");
						stAtts.nextToken();
						this.GetTextCharAtts(stAtts);
					}

					String sSymb = st.nextToken();
					// A 'u' record gives a count followed by that many character codes. A 'b'
					// record always yields one fixed bullet character.
					int nLengthStr = (bBullet) ? 1 : Integer.parseInt(sSymb);
					StringBuffer sbStrBuffer = new StringBuffer(nLengthStr);
					// store string information into nStrBuffer
					if (!bBullet)		// if not bullet
					{
						for (int iTmp=0; iTmp<nLengthStr; iTmp++)
						{
							sSymb = st.nextToken();
							sbStrBuffer.append((char)Integer.parseInt(sSymb));
						}
					}
					else
						sbStrBuffer.append((char)0xb7);
					// call SaveTextStr function
					{
						if (bBullet)
						{
							// After the bullet, one token is skipped and the next one, if present,
							// sets the bullet indent.
							sSymb = st.nextToken();   // indent is in st now
							if (st.hasMoreTokens())
							{
								sSymb = st.nextToken();
								m_nBulletIndent = Integer.parseInt(sSymb);
							}

						}
						String szSavedStr = new String(sbStrBuffer);

						// save string infon into Vector
						SaveTextStr(szSavedStr, bBullet);
					}
				}
				break;

				case 'y':
				{
					// do we have current character and paragraph attributes?
					while (m_nAlignment.size() <= m_nParNumber)
					{
						StringTokenizer stAtts = new StringTokenizer(m_cszParaAtts, ",");
						stAtts.nextToken();
						this.GetTextParaAtts(stAtts);

						stAtts = new StringTokenizer(m_cszCharAtts, ",");
						stAtts.nextToken();
						this.GetTextCharAtts(stAtts);
					}
					// process text data
					if (nParProcessed == 0 && this.m_nPrevSlicesCount != this.m_nSlicesCount)
					{
						int nTmp;
						int nHeight = ((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue();
						if (nHeight == 0)
						{
							FontMetrics fontMetrics = m_OffScrGr.getFontMetrics((Font)m_ParFonts.elementAt(m_nCurrFontIdx));
							Integer integerHeight = new Integer(fontMetrics.getHeight());
							m_nMaxHeightInLine.setElementAt(integerHeight, m_nParNumber);
						}

						// A paragraph with no spacing entry gets 100 percent. A zero entry is also
						// turned into 100 percent before layout divides by it.
						if (m_nLineSpacing.size() == m_nParNumber)
						{
							m_nLineSpcUnit.addElement(new Integer(0));
							m_nLineSpacing.addElement(new Integer(100));
						}
						else if (((Integer)m_nLineSpacing.elementAt(m_nParNumber)).intValue() == 0)   // just to be on the safe side
						{
							m_nLineSpacing.setElementAt(new Integer(100), m_nParNumber);
							m_nLineSpcUnit.setElementAt(new Integer(0), m_nParNumber);
						}

						CalculateTextDimensions();

						m_nPrevSlicesCount = m_nSlicesCount;		// remember what slices were in last paragraph

						// find out space after paragraph
						if (((Integer)m_nParSpcAUnit.elementAt(m_nParNumber)).intValue() == 0) // percent
						{
							nTmp = ((Integer)m_nParSpaceAfter.elementAt(m_nParNumber)).intValue() *
							((Integer)m_nMaxHeightInLine.elementAt(m_nParNumber)).intValue() /
							100;
						}
						else // number of points
						{
							nTmp = ((Integer)m_nParSpaceAfter.elementAt(m_nParNumber)).intValue();
						}
						
						m_nParNumber++;

						// the paragraph has been processed
						nParProcessed = 1;

						m_nLineNumberInPar = 1;
						int pos;
						// The next paragraph starts below this one plus its space after. A wrapped
						// paragraph's height is added here, while a single-line one already moved
						// its own Y by its line height.
						if (((Integer)(m_nParWrapState.elementAt(m_nParNumber-1))).intValue() == 1)
						{
							pos = ((Integer)(m_nParagraphYpos.elementAt(m_nParNumber-1))).intValue() + nTmp;
							if (m_nParagraphHeight.size() >= m_nParNumber)
								pos += ((Integer)(m_nParagraphHeight.elementAt(m_nParNumber-1))).intValue();
						}
						else
							pos = ((Integer)(m_nParagraphYpos.elementAt(m_nParNumber-1))).intValue() + nTmp;
						m_nParagraphYpos.addElement(new Integer (pos));	// height of last paragraph is taken into account

						m_nTextBlockHeight += nTmp;
						m_nTotalWidth	   = 0;
					}
					else
					{
						int nPrevPar = (m_nParNumber > 0) ? (m_nParNumber - 1) : m_nParNumber;	// it depends whether this paragraph is already
																								// created or not
						int nHeight = m_nMaxHeightInLine.isEmpty() ? 0 : ((Integer)m_nMaxHeightInLine.elementAt(nPrevPar)).intValue();
						m_nParagraphYpos.setElementAt(new Integer (((Integer)m_nParagraphYpos.elementAt(m_nParNumber)).intValue() + nHeight), m_nParNumber);
					}
				}//if
				break;

				case 's':
				{
					m_nParNumber = 0;
					nParProcessed = 0;
					m_nLineNumberInPar = 1;
					m_ParFonts.removeAllElements();
					m_nSlicesWidths.removeAllElements();
					m_nSlicesHeights.removeAllElements();
					m_nSlicesXpos.removeAllElements();
					m_nSlicesYpos.removeAllElements();
					m_Slices.removeAllElements();
					m_nSlicesFontIdx.removeAllElements();
					m_SlicesColor.removeAllElements();
					m_nSlicesColorIdx.removeAllElements();
					m_nSlicesFontStyle.removeAllElements();
					if (m_LineFirstSlice != null)
					{
						m_LineFirstSlice.removeAllElements();
						m_LineLastSlice.removeAllElements();
						m_nLineWidth.removeAllElements();
						m_nLineXpos.removeAllElements();
					}
					m_nNumOfLines.removeAllElements();
					m_nMaxHeightInLine.removeAllElements();
					m_nParagraphHeight.removeAllElements();
					m_nParagraphYpos.removeAllElements();
					m_nParagraphXpos.removeAllElements();
					m_nParFirstItem.removeAllElements();
					m_nParLastItem.removeAllElements();
					m_nParWrapState.removeAllElements();
					m_nAlignment.removeAllElements();
					m_nSlicesCount = 0;
					m_nPrevSlicesCount = 0;
					m_nTotalWidth = 0;
					m_nTextBlockHeight = 0;
					m_nBulletIndent = 0;
					m_nParagraphYpos.addElement(new Integer (0));   // in order to count Y position of paragraphs and fill vector

					String szData1 = st.nextToken();
					nRectX = Integer.parseInt(szData1);
					szData1 = st.nextToken();
					nRectY = Integer.parseInt(szData1);
					szData1 = st.nextToken();
					m_ntRectWidth = Integer.parseInt(szData1);
					szData1 = st.nextToken();
					m_ntRectHeight = Integer.parseInt(szData1);
					szData1 = st.nextToken();
					m_nVerticalAlign = Integer.parseInt(szData1);

					// Rotation is in tenths of a degree, as DisplayTextStringPrim divides by 1800
					// for π.
					szData1 = st.nextToken();
					m_nRotationDegree = Integer.parseInt(szData1);

					// save origin of the text block rectangle
					m_ntRectX = nRectX;
					m_ntRectY = nRectY;

					// default paragraph and character attributes
					m_cszParaAtts = "g,0,0,0,0,0,0,0,0,0,100,2";
					m_cszCharAtts = "c,Times New Roman,8,1,0,0,0";
					StringTokenizer stAtts = new StringTokenizer(m_cszCharAtts, ",");
					stAtts.nextToken();
					// Character defaults are applied at once so m_nCurrFontIdx is valid for the
					// first slice. Paragraph defaults are applied only when text arrives.
					this.GetTextCharAtts(stAtts);
				}
				break;

				case 'g':
				{
					this.GetTextParaAtts(st);
					m_cszParaAtts = sLine;
				}
				break;

				case 'q':
				{
					int nMode = Integer.parseInt(st.nextToken());
					switch (nMode)
					{
						// restore clip shape
						case 0:
						{
							// The top of the stack is the clip saved by the last intersect. Only
							// that entry is popped, never the base one.
							int NumOfShapesInStack = m_ClipShapeStack.size();
							if (NumOfShapesInStack > 1)
							{
								m_ClipShapeCurrent = (Shape)m_ClipShapeStack.elementAt(NumOfShapesInStack-1);
								m_ClipShapeStack.removeElementAt(NumOfShapesInStack-1);
							}
							else
							{
								m_ClipShapeCurrent = (Shape)m_ClipShapeStack.elementAt(0);
							}
							m_OffScrGr.setClip(m_ClipShapeCurrent);
						}
						break;
						// next shape replaces the clip shape
						case 1:
						{
							m_bReplaceClipShape = true;
						}
						break;
						// next shape is intersected with the clip shape
						case 2:
						{
							m_bIntersectClipShape = true;
						}
						break;
					}
				}
				break;

				case 'r':	// regular rectangle
				{
					String szTokenRect = st.nextToken();
					int nX = Integer.parseInt(szTokenRect);
					szTokenRect = st.nextToken();
					int nY = Integer.parseInt(szTokenRect);
					szTokenRect = st.nextToken();
					int nWidth = Integer.parseInt(szTokenRect);
					szTokenRect = st.nextToken();
					int nHeight = Integer.parseInt(szTokenRect);

					// The drawing mode is tracked in m_nCurrDrawMode so the Graphics2D mode
					// changes only when the requested mode differs.
					if (m_nFillMode == XOR_DM && m_nCurrDrawMode != XOR_DM)   // XOR drawing mode
					{
						m_OffScrGr.setXORMode(Color.black);
						m_nCurrDrawMode = XOR_DM;
					}
					else if (m_nFillMode != XOR_DM && m_nCurrDrawMode == XOR_DM)
					{
						m_OffScrGr.setPaintMode();
						m_nCurrDrawMode = m_nFillMode;
					}

					if (m_bGradientFill)
					{
						int x1 = 0;
						int y1 = 0;
						int x2 = 0;
						int y2 = 0;

						// For other angles only the sign of the angle is used. The gradient runs
						// along the box diagonal, and the angle's size does not matter. For width
						// 40 and height 30, sin is 0.6 and cos 0.8, so nH = 14 and nV = 19.
						if (m_nGradientRotateAngle != 0 && m_nGradientRotateAngle != 90)
						{
							double d = Math.atan2(nHeight, nWidth) * (m_nGradientRotateAngle/Math.abs(m_nGradientRotateAngle));
							double dH = nWidth*(Math.sin(d));
							int nH = (int)(dH*Math.sin(d)+0.5);

							int nV = (int)(dH*Math.cos(d)+0.5);
							int nCentreX = nX + nWidth/2;
							int nCentreY = nY + nHeight/2;
							x1 = nCentreX - nH;
							y1 = nCentreY - nV;
							// Type 0 runs from one side of the centre to the other. For type 1 the
							// end point is the centre, and the cyclic paint mirrors the colours
							// back out to the far side.
							x2 = nCentreX + nH*((m_nGradientType+1)%2);
							y2 = nCentreY + nV*((m_nGradientType+1)%2);
						}
						else if (m_nGradientRotateAngle == 90)
						{
							// At 90 degrees the gradient is horizontal. Type 0 runs from the right
							// edge to the left edge, and type 1 runs from the left edge to the
							// middle and then repeats.
							x1 = nX+(m_nGradientType+1)%2*nWidth;
							y1 = nY+nHeight/2;
							x2 = nX+(m_nGradientType)%2*(nWidth/2);
							y2 = nY+nHeight/2;
						}
						else
						{
							// At angle 0 the gradient is vertical. Type 0 runs from the bottom
							// edge to the top edge, and type 1 runs from the top to the middle: y
							// 10 and height 40 give 10 to 30.
							x1 = nX+nWidth/2;
							y1 = nY+(m_nGradientType+1)%2*nHeight;
							x2 = nX+nWidth/2;
							y2 = nY+(m_nGradientType)%2*(nHeight)/2;
						}
						
						Rectangle rectDraw = new Rectangle(nX, nY, nWidth, nHeight);
						boolean bCyclic  = false;
						if (m_nGradientType == 1)
							bCyclic = true;
						GradientPaint p1 = new GradientPaint(x1, y1, m_GradientColor1, x2, y2, m_GradientColor2, bCyclic);
						m_OffScrGr.setPaint(p1);
						m_OffScrGr.fill(rectDraw);

						if (!m_bIsTransparentEdge)
						{
							// select edge color
							m_OffScrGr.setColor(m_EdgColor);
							m_OffScrGr.draw(rectDraw);
						}
					}
					else	// without gradient fill
					{
						if (!m_bIsTransparentFill)	// if we need to fill rectangle
						{
							m_OffScrGr.setColor(m_FillColor);
							// fillRect covers width × height pixels while drawRect's outline spans
							// width+1 × height+1. The extra pixel makes the fill reach under the
							// whole edge.
							m_OffScrGr.fillRect(
												nX,
												nY,
												nWidth+1,
												nHeight+1);

						}

						if (!m_bIsTransparentEdge)
						{
							// select edge color
							m_OffScrGr.setColor(m_EdgColor);
							m_OffScrGr.drawRect(
												nX, nY,
												nWidth, nHeight);
						}
					}

					// clipping
					if (m_bReplaceClipShape)
					{
						// A replaced clip is not pushed on the stack, so a later 'q' mode 0 goes
						// back to whatever the last intersect saved.
						Rectangle rt = new Rectangle(nX, nY, nWidth, nHeight);
						m_OffScrGr.setClip(rt);
						m_bReplaceClipShape = false;
					}
					else if (m_bIntersectClipShape)
					{
						// backup previous clipping
						m_ClipShapeCurrent = m_OffScrGr.getClip();
						m_ClipShapeStack.addElement(m_ClipShapeCurrent);

						Rectangle rt = new Rectangle(nX, nY, nWidth, nHeight);
						m_OffScrGr.clip(rt);
						m_bIntersectClipShape = false;
					}
				}
				break;

				case 'd':	// rounded rectangle
				{
					String szTokenRect = st.nextToken();
					int nX = Integer.parseInt(szTokenRect);
					szTokenRect = st.nextToken();
					int nY = Integer.parseInt(szTokenRect);
					szTokenRect = st.nextToken();
					int nWidth = Integer.parseInt(szTokenRect);
					szTokenRect = st.nextToken();
					int nHeight = Integer.parseInt(szTokenRect);
					szTokenRect = st.nextToken();
					int nCornerWidth = Integer.parseInt(szTokenRect);
					szTokenRect = st.nextToken();
					int nCornerHeight = Integer.parseInt(szTokenRect);
					
					if (m_nFillMode == XOR_DM && m_nCurrDrawMode != XOR_DM)   // XOR drawing mode
					{
						m_OffScrGr.setXORMode(Color.black);
						m_nCurrDrawMode = XOR_DM;
					}
					else if (m_nFillMode != XOR_DM && m_nCurrDrawMode == XOR_DM)
					{
						m_OffScrGr.setPaintMode();
						m_nCurrDrawMode = m_nFillMode;
					}

					if (m_bGradientFill)
					{
						int x1 = 0;
						int y1 = 0;
						int x2 = 0;
						int y2 = 0;

						if (m_nGradientRotateAngle != 0 && m_nGradientRotateAngle != 90)
						{
							double d = Math.atan2(nHeight, nWidth) * (m_nGradientRotateAngle/Math.abs(m_nGradientRotateAngle));
							double dH = nWidth*(Math.sin(d));
							int nH = (int)(dH*Math.sin(d)+0.5);

							int nV = (int)(dH*Math.cos(d)+0.5);
							int nCentreX = nX + nWidth/2;
							int nCentreY = nY + nHeight/2;
							x1 = nCentreX - nH;
							y1 = nCentreY - nV;
							x2 = nCentreX + nH*((m_nGradientType+1)%2);
							y2 = nCentreY + nV*((m_nGradientType+1)%2);
						}
						else if (m_nGradientRotateAngle == 90)
						{
							x1 = nX+(m_nGradientType+1)%2*nWidth;
							y1 = nY+nHeight/2;
							x2 = nX+(m_nGradientType)%2*(nWidth/2);
							y2 = nY+nHeight/2;
						}
						else
						{
							x1 = nX+nWidth/2;
							y1 = nY+(m_nGradientType+1)%2*nHeight;
							x2 = nX+nWidth/2;
							y2 = nY+(m_nGradientType)%2*(nHeight)/2;
						}
						
						RoundRectangle2D.Float rectDraw = new RoundRectangle2D.Float(nX, nY, nWidth, nHeight, nCornerWidth, nCornerHeight);
						boolean bCyclic  = false;
						if (m_nGradientType == 1)
							bCyclic = true;
						GradientPaint p1 = new GradientPaint(x1, y1, m_GradientColor1, x2, y2, m_GradientColor2, bCyclic);
						m_OffScrGr.setPaint(p1);
						m_OffScrGr.fill(rectDraw);

						if (!m_bIsTransparentEdge)
						{
							// select edge color
							m_OffScrGr.setColor(m_EdgColor);
							m_OffScrGr.draw(rectDraw);
						}
					}
					else	// without gradient fill
					{
						if (!m_bIsTransparentFill)	// if we need to fill rectangle
						{
							m_OffScrGr.setColor(m_FillColor);
							m_OffScrGr.fillRoundRect(
												nX,
												nY,
												nWidth+1,
												nHeight+1,
												nCornerWidth,
												nCornerHeight);
						}
						if (!m_bIsTransparentEdge)	// if we need to draw the edge
						{
							// select edge color
							m_OffScrGr.setColor(m_EdgColor);
							m_OffScrGr.drawRoundRect(nX, nY, nWidth, nHeight, nCornerWidth, nCornerHeight);
						}
					}

					// clipping
					if (m_bReplaceClipShape)
					{
						RoundRectangle2D.Float rt = new RoundRectangle2D.Float(nX, nY, nWidth, nHeight, nCornerWidth, nCornerHeight);
						m_OffScrGr.setClip(rt);
						m_bReplaceClipShape = false;
					}
					else if (m_bIntersectClipShape)
					{
						// backup previous clipping
						m_ClipShapeCurrent = m_OffScrGr.getClip();
						m_ClipShapeStack.addElement(m_ClipShapeCurrent);

						RoundRectangle2D.Float rt = new RoundRectangle2D.Float(nX, nY, nWidth, nHeight, nCornerWidth, nCornerHeight);
						m_OffScrGr.clip(rt);
						m_bIntersectClipShape = false;
					}
				}
				break;

				case 'o':      // draw ellipsis
				{
					String szToken = st.nextToken();
					int nX = Integer.parseInt(szToken);
					szToken = st.nextToken();
					int nY = Integer.parseInt(szToken);
					szToken = st.nextToken();
					int nWidth = Integer.parseInt(szToken);
					szToken = st.nextToken();
					int nHeight = Integer.parseInt(szToken);

					if (m_nFillMode == XOR_DM && m_nCurrDrawMode != XOR_DM)   // XOR drawing mode
					{
						m_OffScrGr.setXORMode(Color.black);
						m_nCurrDrawMode = XOR_DM;
					}
					else if (m_nFillMode != XOR_DM && m_nCurrDrawMode == XOR_DM)
					{
						m_OffScrGr.setPaintMode();
						m_nCurrDrawMode = m_nFillMode;
					}

					if (m_bGradientFill)
					{
						int x1 = 0;
						int y1 = 0;
						int x2 = 0;
						int y2 = 0;

						if (m_nGradientRotateAngle != 0 && m_nGradientRotateAngle != 90)
						{
							double d = Math.atan2(nHeight, nWidth) * (m_nGradientRotateAngle/Math.abs(m_nGradientRotateAngle));
							double dH = nWidth*(Math.sin(d));
							int nH = (int)(dH*Math.sin(d)+0.5);

							int nV = (int)(dH*Math.cos(d)+0.5);
							int nCentreX = nX + nWidth/2;
							int nCentreY = nY + nHeight/2;
							x1 = nCentreX - nH;
							y1 = nCentreY - nV;
							x2 = nCentreX + nH*((m_nGradientType+1)%2);
							y2 = nCentreY + nV*((m_nGradientType+1)%2);
						}
						else if (m_nGradientRotateAngle == 90)
						{
							x1 = nX+(m_nGradientType+1)%2*nWidth;
							y1 = nY+nHeight/2;
							x2 = nX+(m_nGradientType)%2*(nWidth/2);
							y2 = nY+nHeight/2;
						}
						else
						{
							x1 = nX+nWidth/2;
							y1 = nY+(m_nGradientType+1)%2*nHeight;
							x2 = nX+nWidth/2;
							y2 = nY+(m_nGradientType)%2*(nHeight)/2;
						}

						Ellipse2D.Double drawEllipse = new Ellipse2D.Double(nX, nY, nWidth, nHeight);
						boolean bCyclic  = false;
						if (m_nGradientType == 1)
							bCyclic = true;
						GradientPaint p1 = new GradientPaint(x1, y1, m_GradientColor1, x2, y2, m_GradientColor2, bCyclic);
						m_OffScrGr.setPaint(p1);
						m_OffScrGr.fill(drawEllipse);

						if (!m_bIsTransparentEdge)
						{
							// select edge color
							m_OffScrGr.setColor(m_EdgColor);
							m_OffScrGr.draw(drawEllipse);
						}
					}
					else
					{
						if (!m_bIsTransparentFill)
						{
							m_OffScrGr.setColor(m_FillColor);
							m_OffScrGr.fillOval(nX, nY, nWidth, nHeight);
						}
						if (!m_bIsTransparentEdge)
						{
							// select edge color
							m_OffScrGr.setColor(m_EdgColor);
							m_OffScrGr.drawOval(
									nX,
									nY,
									nWidth,
									nHeight);
						}
					}

					// clipping
					if (m_bReplaceClipShape)
					{
						Ellipse2D.Double drawEllipse = new Ellipse2D.Double(nX, nY, nWidth, nHeight);
						m_OffScrGr.setClip(drawEllipse);
						m_bReplaceClipShape = false;
					}
					else if (m_bIntersectClipShape)
					{
						// backup previous clipping
						m_ClipShapeCurrent = m_OffScrGr.getClip();
						m_ClipShapeStack.addElement(m_ClipShapeCurrent);

						Ellipse2D.Double drawEllipse = new Ellipse2D.Double(nX, nY, nWidth, nHeight);
						m_OffScrGr.clip(drawEllipse);
						m_bIntersectClipShape = false;
					}
				}// 'o'
				break;

				case 'm':  // draw image
				{
					if (m_nCurrDrawMode == XOR_DM)
					{
						m_OffScrGr.setPaintMode();
						m_nCurrDrawMode = 0;
					}
					HandleImg(st, enumStrings);
				}
				break;

				case 'p':  // draw polygon
				{
					String tmpStr = st.nextToken();
					nPointsCount = Integer.parseInt(tmpStr);

					// Points follow the record on separate data lines, at most four x,y pairs per
					// line. Those lines are taken from the same enumeration, so the main loop
					// skips them.
					int nPolygX[] = new int[nPointsCount+2];
					int nPolygY[] = new int[nPointsCount+2];
					
					int nTmpPointKol = 0;
					String szTmpLine;
					for (int nPolygCount=0; nPolygCount < nPointsCount; nPolygCount++)
					{
						szTmpLine = (String)enumStrings.nextElement();
						stPoints = new StringTokenizer(szTmpLine, ",");
						nTmpPointKol = 0;
						while (nTmpPointKol < 4 && nPolygCount <nPointsCount)
						{
							nPolygX[nPolygCount] = Integer.parseInt(stPoints.nextToken());
							nPolygY[nPolygCount] = Integer.parseInt(stPoints.nextToken());
							nPolygCount++;
							nTmpPointKol++;
						}
						// The inner loop has already stepped the counter past this line's last
						// point. The decrement offsets the for-loop's own increment until all
						// points are read.
						if (nPolygCount != nPointsCount)
							nPolygCount--;
					}
					
					if (m_nFillMode == XOR_DM && m_nCurrDrawMode != XOR_DM)   // XOR drawing mode
					{
						m_OffScrGr.setXORMode(Color.black);
						m_nCurrDrawMode = XOR_DM;
					}
					else if (m_nFillMode != XOR_DM && m_nCurrDrawMode == XOR_DM)
					{
						m_OffScrGr.setPaintMode();
						m_nCurrDrawMode = m_nFillMode;
					}
					
					if (m_bGradientFill)
					{
						int x1 = 0;
						int y1 = 0;
						int x2 = 0;
						int y2 = 0;

						Polygon pl = new Polygon(nPolygX, nPolygY, nPointsCount);
						Rectangle rt = pl.getBounds();
						int nX = rt.x;
						int nY = rt.y;
						int nWidth = rt.width;
						int nHeight = rt.height;

						if (m_nGradientRotateAngle != 0 && m_nGradientRotateAngle != 90)
						{
							double d = Math.atan2(nHeight, nWidth) * (m_nGradientRotateAngle/Math.abs(m_nGradientRotateAngle));
							double dH = nWidth*(Math.sin(d));
							int nH = (int)(dH*Math.sin(d)+0.5);

							int nV = (int)(dH*Math.cos(d)+0.5);
							int nCentreX = nX + nWidth/2;
							int nCentreY = nY + nHeight/2;
							x1 = nCentreX - nH;
							y1 = nCentreY - nV;
							x2 = nCentreX + nH*((m_nGradientType+1)%2);
							y2 = nCentreY + nV*((m_nGradientType+1)%2);
						}
						else if (m_nGradientRotateAngle == 90)
						{
							x1 = nX+(m_nGradientType+1)%2*nWidth;
							y1 = nY+nHeight/2;
							x2 = nX+(m_nGradientType)%2*(nWidth/2);
							y2 = nY+nHeight/2;
						}
						else
						{
							x1 = nX+nWidth/2;
							y1 = nY+(m_nGradientType+1)%2*nHeight;
							x2 = nX+nWidth/2;
							y2 = nY+(m_nGradientType)%2*(nHeight)/2;
						}

						boolean bCyclic  = false;
						if (m_nGradientType == 1)
							bCyclic = true;
						GradientPaint p1 = new GradientPaint(x1, y1, m_GradientColor1, x2, y2, m_GradientColor2, bCyclic);
						m_OffScrGr.setPaint(p1);
						m_OffScrGr.fill(pl);

						if (!m_bIsTransparentEdge)
						{
							// select edge color
							m_OffScrGr.setColor(m_EdgColor);
							m_OffScrGr.draw(pl);
						}
					}
					else
					{
						if (!m_bIsTransparentFill)
						{
							m_OffScrGr.setColor(m_FillColor);
							m_OffScrGr.fillPolygon(nPolygX, nPolygY, nPointsCount);
						}
						if (!m_bIsTransparentEdge)
						{
							// select edge color
							m_OffScrGr.setColor(m_EdgColor);
							m_OffScrGr.drawPolygon(nPolygX, nPolygY, nPointsCount);
						}
					}

					// clipping
					if (m_bReplaceClipShape)
					{
						m_ClipShapeCurrent = m_OffScrGr.getClip();			// to restore later
						Polygon pl = new Polygon(nPolygX, nPolygY, nPointsCount);
						m_OffScrGr.setClip(pl);
						m_bReplaceClipShape = false;
					}
					else if (m_bIntersectClipShape)
					{
						// backup previous clipping
						m_ClipShapeCurrent = m_OffScrGr.getClip();
						m_ClipShapeStack.addElement(m_ClipShapeCurrent);

						Polygon pl = new Polygon(nPolygX, nPolygY, nPointsCount);
						m_OffScrGr.clip(pl);
						m_bIntersectClipShape = false;
					}
				}
				break;

				case 'l':
				{
					String szToken = st.nextToken();
					nPointsCount = Integer.parseInt(szToken);
					// The first point line is always read, even for a count of 1 or less, so the
					// main loop never treats it as a record.
					String strPoly = (String)enumStrings.nextElement();
					StringTokenizer stPointsTmp = new StringTokenizer(strPoly, ",");

					int xPoly, yPoly;
					int nTmpCount = 1;

					if (nPointsCount > 1)
					{
						if (m_nLineMode == XOR_DM && m_nCurrDrawMode != XOR_DM)
						{
							m_OffScrGr.setXORMode(Color.black);
							m_nCurrDrawMode = XOR_DM;
						}
						else if (m_nLineMode != XOR_DM && m_nCurrDrawMode == XOR_DM)
						{
							m_OffScrGr.setPaintMode();
							m_nCurrDrawMode = m_nLineMode;
						}

						m_OffScrGr.setColor(m_LineColor);

						// The stroke is rebuilt only when the line type or size has changed since
						// the last polyline.
						if (m_nLineType != m_nCurrLineType || m_nLineSize != m_nCurrLineSize)
						{
							m_nCurrLineType = m_nLineType;
							m_nCurrLineSize = m_nLineSize;

							BasicStroke lineStroke;

							switch(m_nLineType)
							{
								case 2:  // dashed
									lineStroke = new BasicStroke(m_nCurrLineSize,
										BasicStroke.CAP_BUTT,	// penWidth=m_nCurrLineSize
										BasicStroke.JOIN_BEVEL,
										0.f,
										new float[] {18.f, 6.f}, // 18 - line length, 6 - space length
										0.f); 	// 0 - to start on  line
									break;
								case 3:
									// dotted line
									lineStroke = new BasicStroke(m_nCurrLineSize,
										BasicStroke.CAP_BUTT,	// penWidth=m_nCurrLineSize
										BasicStroke.JOIN_BEVEL,
										0.f,
										new float[] {3.f, 3.f},
										0.f);

									break;
								case 4:
									// dash-dotted
									lineStroke = new BasicStroke(m_nCurrLineSize,
										BasicStroke.CAP_BUTT,	// penWidth=m_nCurrLineSize
										BasicStroke.JOIN_BEVEL,
										0.f,
										new float[] {8.f, 3.f, 3.f, 3.f},
										0.f);

									break;
								case 5:
									// dash-dot-dotted
									lineStroke = new BasicStroke(m_nCurrLineSize,
										BasicStroke.CAP_BUTT,	// penWidth=m_nCurrLineSize
										BasicStroke.JOIN_BEVEL,
										0.f,
										new float[] {8.f, 3.f, 3.f, 3.f, 3.f, 3.f},
										0.f);
									break;
								default:		// solid line
									lineStroke = new BasicStroke(m_nCurrLineSize,
										BasicStroke.CAP_BUTT,	// penWidth=m_nCurrLineSize
										BasicStroke.JOIN_BEVEL);
									break;
							}
							m_OffScrGr.setStroke(lineStroke);
						}

						xPoly = Integer.parseInt(stPointsTmp.nextToken());
						yPoly = Integer.parseInt(stPointsTmp.nextToken());

						while (nTmpCount < nPointsCount)
						{
							int nX = Integer.parseInt(stPointsTmp.nextToken());
							int nY = Integer.parseInt(stPointsTmp.nextToken());
							nTmpCount++;
							m_OffScrGr.drawLine(xPoly, yPoly, nX, nY);
							xPoly = nX;
							yPoly = nY;
							// A new data line is read after every fourth point while points
							// remain. This matches the four-points-per-line layout.
							if (nTmpCount % 4 == 0 && nTmpCount < nPointsCount)
							{
								String strPoly2 = (String)enumStrings.nextElement();
								stPointsTmp = new StringTokenizer(strPoly2, ",");
							}
						}
					}
				}
				break;

				case 't':	// drawing mode update
				{
					String szToken = st.nextToken();
					int nR_tmp = Integer.parseInt(szToken);
					szToken = st.nextToken();
					int nG_tmp = Integer.parseInt(szToken);
					szToken = st.nextToken();
					int nB_tmp = Integer.parseInt(szToken);

					// -1 in any component means that part is transparent. The colour held earlier
					// is then kept.
					if (nR_tmp == -1 || nG_tmp == -1 || nB_tmp == -1)
						m_bIsTransparentEdge = true;
					else
					{
						m_EdgColor = new Color(nR_tmp, nG_tmp, nB_tmp);
						m_bIsTransparentEdge = false;
					}

					szToken = st.nextToken();
					nR_tmp = Integer.parseInt(szToken);
					szToken = st.nextToken();
					nG_tmp = Integer.parseInt(szToken);
					szToken = st.nextToken();
					nB_tmp = Integer.parseInt(szToken);
					if (nR_tmp == -1 || nG_tmp == -1 || nB_tmp == -1)
					{
						m_bIsTransparentFill = true;
					}
					else
					{
						m_FillColor = new Color(nR_tmp, nG_tmp, nB_tmp);
						m_bIsTransparentFill = false;
					}
					szToken = st.nextToken();
					m_nFillMode = Integer.parseInt(szToken);
				
					// if there is gradient fill info - process it. this info will be needed
					// to draw rectangle, ellipse and polygon.
					m_bGradientFill = false;
					if (st.hasMoreTokens())
					{
						m_bGradientFill = true;

						// second color for gradient fill
						szToken = st.nextToken();
						nR_tmp = Integer.parseInt(szToken);
						szToken = st.nextToken();
						nG_tmp = Integer.parseInt(szToken);
						szToken = st.nextToken();
						nB_tmp = Integer.parseInt(szToken);
						Color midClr = new Color(nR_tmp, nG_tmp, nB_tmp);

						szToken = st.nextToken();
						m_nGradientType = Integer.parseInt(szToken);
						szToken = st.nextToken();
						m_nGradientRotateAngle = Integer.parseInt(szToken);

						// process gradient colors
						// first gradient color is fill color
						m_GradientColor1 = m_FillColor;
						m_GradientColor2 = midClr;
					}
				}
				break;

				case 'e':
				{
					int nLastPar;

					// If the last paragraph was already closed by 'y', its index is one below
					// m_nParNumber.
					nLastPar = (nParProcessed == 0) ? m_nParNumber : m_nParNumber-1;

					// if no paragraph is to process - we have no obligations to tamper with it
					if (m_nSlicesCount == 0)
						break;

					// in order to calculate Y position of next paragraph
					if (((Integer)m_nMaxHeightInLine.elementAt(nLastPar)).intValue() == 0)
					{
						FontMetrics fontMetrics = m_OffScrGr.getFontMetrics((Font)m_ParFonts.elementAt(m_nCurrFontIdx));
						Integer IntegerMaxHeightTmp = new Integer(fontMetrics.getHeight());
						m_nMaxHeightInLine.setElementAt(IntegerMaxHeightTmp, nLastPar);
					}

					if (m_nLineSpacing.size() == nLastPar)
					{
						m_nLineSpcUnit.addElement(new Integer(0));
						m_nLineSpacing.addElement(new Integer(100));		// default value
					}
					else if (((Integer)m_nLineSpacing.elementAt(nLastPar)).intValue() == 0)
					{
						m_nLineSpacing.setElementAt(new Integer(100), nLastPar);
						m_nLineSpcUnit.setElementAt(new Integer(0), nLastPar);
					}


					// check up for paragraph's vertical aljusting and spacing puls. set drawing mode

					// if no similar records before
					if (nParProcessed == 0)
					{
						CalculateTextDimensions();
						m_nParNumber++;
					}

					if (m_nCurrDrawMode == XOR_DM)
					{
						m_OffScrGr.setPaintMode();
						m_nCurrDrawMode = 0;
					}

					// The 'k' clip applies only to this one block. It is combined with the current
					// clip, dropped afterwards, and the earlier clip is put back.
					if (m_bClipText)
					{
						// backup previous clipping
						Shape ClipShapeTmp = m_OffScrGr.getClip();

						Rectangle ClipRectTmp = new Rectangle(m_nTextClipX, m_nTextClipY,
												m_nTextClipWidth, m_nTextClipHeight);
						m_OffScrGr.clip(ClipRectTmp);

						// text rectangle given
						if (m_ntRectWidth != 0 && m_ntRectHeight != 0)
							DisplayTextString();
						else
							DisplayTextStringPrim();

						m_bClipText = false;
						// restore clip shape
						m_OffScrGr.setClip(ClipShapeTmp);
					}
					else
					{
						// text rectangle given
						if (m_ntRectWidth != 0 && m_ntRectHeight != 0)
							DisplayTextString();
						else
							DisplayTextStringPrim();
					}
					// Reset so the next block's 's' and attribute records start from paragraph 0.
					m_nParNumber = 0;
				}
				break;

				case 'k':		//clipping
				{
					String szToken = st.nextToken();
					int nX = Integer.parseInt(szToken);
					m_nTextClipX = nX;

					szToken = st.nextToken();
					int nY = Integer.parseInt(szToken);
					m_nTextClipY = nY;

					szToken = st.nextToken();
					int nWidth = Integer.parseInt(szToken);
					m_nTextClipWidth = nWidth;

					szToken = st.nextToken();
					int nHeight = Integer.parseInt(szToken);
					m_nTextClipHeight = nHeight;

					m_bClipText = true;
				}
				break;

				case 'x':
				{
					// The slice text is the whole next data line, taken as is without tokenizing.
					String szSlice = (String)enumStrings.nextElement();
					nParProcessed = 0;

					SaveTextStr(szSlice, false);
				}
				break;

			}//switch
		}//while

		// Paint image to visible surface
		gr.drawImage(m_OffScrImg, 0, 0, null);
	}


	void getURL()
	{
		URL pathURL = null;
		URL codeBase = this.getCodeBase();
		InputStream inputS = null;
		BufferedReader ini = null;
		String line;

		// If relative path is specified, form complete path from the document or code base
		// and the filename itself. If complete path is specified, use as is.
		if (codeBase.getProtocol().compareTo("http") == 0)
		{
			try
			{
				pathURL = new URL (m_PictFile);
			}
			catch (MalformedURLException wrongURL)
			{
				try
				{
					pathURL = new URL(this.getDocumentBase(), m_PictFile);
				}
				catch (MalformedURLException b)
				{
					System.err.println("Failed to open data file " + pathURL);
					return;
				}
			}
		}
		else // other protocols
		{
			String pathStr;
			int		patt;
			if (m_PictFile.length() == 0)	// no picture file given
			{
				System.err.println("kvVector: Input File read failed");
				return;
			}
			char tmpCh = m_PictFile.charAt(0);
			// Names starting with '/', '\' or '.' are appended to the directory of the document.
			// For example, file:/a/b/page.html and ./d.txt give file:/a/b/./d.txt.
			if(tmpCh == '\\' || tmpCh == '/' || tmpCh == '.')	// filename starts with symbol '/' or '\' or '.'
			{																
				String tmpStr = getDocumentBase().toString();
				int lenStr = tmpStr.length();
				if (tmpStr.charAt(lenStr-1) != '/')		// path to html doc does not end with symbol '/' -
				{										// add this symbol and filename
					patt = lenStr - 1;					// first part is protocol name, so we are safe
					StringBuffer sbtmpStrBuff = new StringBuffer(tmpStr);
					while(patt>=0 && sbtmpStrBuff.charAt(patt) != '/')
						patt--;
					if(sbtmpStrBuff.charAt(patt) == '/')	// cut after the last '/'
					{
						sbtmpStrBuff.setLength(patt+1);
						sbtmpStrBuff.append(m_PictFile);
						pathStr = sbtmpStrBuff.toString();
					}
					else
						pathStr = tmpStr + m_PictFile;
				}
				else	// add filename to the path
					pathStr = tmpStr + m_PictFile;
			}
			else	// filename does not start with symbol '/' or '\'
			{
				int slashpatt = m_PictFile.indexOf('/');	// try to find in string symbol '\' or '/'
				int backslashpatt = m_PictFile.indexOf('\\');
				// A name holding any slash is taken as a full URL string. A bare name is put after
				// the code base.
				if(slashpatt != -1 || backslashpatt != -1)
					pathStr = m_PictFile;
				else										// no slash in the string
					pathStr = getCodeBase()+ m_PictFile;
			}
			try
			{
				pathURL = new URL(pathStr);
			}
			catch (MalformedURLException b)
			{
				String tmpStr = getDocumentBase().toString();
				int lenStr = tmpStr.length();
				if (tmpStr.charAt(lenStr-1) != '/')		// path to html doc does not end with symbol '/' -
				{										// add this symbol and filename
					patt = lenStr - 1;					// first part is protocol name, so we are safe
					StringBuffer sbtmpStrBuff = new StringBuffer(tmpStr);
					while(patt>=0 && sbtmpStrBuff.charAt(patt) != '/')
						patt--;
					if(sbtmpStrBuff.charAt(patt) == '/')	// cut after the last '/'
					{
						sbtmpStrBuff.setLength(patt+1);
						sbtmpStrBuff.append(m_PictFile);
						pathStr = sbtmpStrBuff.toString();
					}
					else
						pathStr = tmpStr + m_PictFile;
				}
				else	// add filename to the path
					pathStr = tmpStr + m_PictFile;
				try
				{
					pathURL = new URL(pathStr);
				}
				catch (MalformedURLException b2)
				{
					System.err.println("Error MalformedURLException");
				}
			}
		}

		try
		{
			inputS = pathURL.openStream();
			ini = new BufferedReader(new InputStreamReader(inputS));

			// Lines are appended, not replaced, so m_DataVector holds the file once only because
			// this runs once, from init.
			while ((line = ini.readLine()) != null)
				m_DataVector.addElement(line);
			ini.close();
		}
		catch (IOException a)
		{
			System.err.println("kvVector: Input File read failed");
			try
			{
				if (inputS != null)
					inputS.close();
			}
			catch (IOException c)
			{
			}
			return;
		}
	}

	// to redraw the screen
	public void update(Graphics gr)
	{
	   paint(gr);
	}

}
