import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// Each test does the host's part: an AppletStub, the applet in a displayable Frame, init(), paint()
// into an image whose pixels it reads.
public class kvVectorTest
{
	static final int WIDTH = 200;
	static final int HEIGHT = 150;
	static final int WHITE = 0xffffff;
	static final int RED = 0xff0000;
	static final int GREEN = 0x00ff00;
	static final int BLUE = 0x0000ff;
	static final String SHAPE_RED = "t,0,0,0,255,0,0,0\n";
	static final String TEXT_BLACK = "c,Dialog,16,0,0,0,0\n";

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();
	/**
	 * JUnit makes a new instance for each test, so setting this in one test leaves the others at
	 * 0.
	 */
	private int m_nRepaints = 0;	// the host's repaint requests after the first paint: update() into a new image

	private File WriteFile(String szName, String szData) throws IOException
	{
		File file = new File(m_Folder.getRoot(), szName);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), szData.getBytes("UTF-8"));
		return file;
	}

	private BufferedImage PaintPicture(final String szPictFile, final URL codeBase, final URL docBase)
	{
		kvVector applet = new kvVector();
		// The stub goes in before init(): Applet answers getParameter() and the base URLs through
		// it.
		applet.setStub(new AppletStub()
		{
			public boolean isActive()
			{
				return true;
			}
			public URL getDocumentBase()
			{
				return docBase;
			}
			public URL getCodeBase()
			{
				return codeBase;
			}
			public String getParameter(String name)
			{
				return "PictFile".equals(name) ? szPictFile : null;
			}
			public AppletContext getAppletContext()
			{
				return null;
			}
			public void appletResize(int width, int height)
			{
			}
		});
		Frame frame = new Frame();
		frame.add(applet);
		applet.setSize(WIDTH, HEIGHT);
		// addNotify makes the frame and the applet displayable without showing a window.
		frame.addNotify();
		applet.init();
		BufferedImage img = null;
		// The loop runs m_nRepaints + 1 times and returns only the last image, so with m_nRepaints
		// = 1 the result comes from update() alone.
		for (int i=0; i<=m_nRepaints; i++)
		{
			// A fresh image each pass, so nothing drawn by an earlier pass carries over; a new
			// TYPE_INT_RGB image starts black, so every white pixel a test sees was painted by the
			// applet.
			img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
			Graphics gr = img.getGraphics();
			if (i == 0)
				applet.paint(gr);
			else
				applet.update(gr);
			gr.dispose();
		}
		frame.dispose();
		return img;
	}

	// the picture file pic.txt in the folder that is both code base and document base
	private BufferedImage Paint(String szData) throws IOException
	{
		WriteFile("pic.txt", szData);
		// A file URL for an existing directory ends in a slash, so relative names resolve inside
		// the folder.
		URL base = m_Folder.getRoot().toURI().toURL();
		return PaintPicture("pic.txt", base, base);
	}

	private int Pixel(BufferedImage img, int x, int y)
	{
		// getRGB returns the alpha byte as well; masking lets it match the 24-bit constants, e.g.
		// 0xffff0000 becomes 0xff0000.
		return img.getRGB(x, y) & 0xffffff;
	}

	// bounds of the pixels that are not white inside the given area, or null when there are none
	private Rectangle Ink(BufferedImage img, int nX, int nY, int nWidth, int nHeight)
	{
		// The bounds grow by unions of 1x1 cells, so they include both edge pixels: ink at x=10
		// and x=19 gives x 10, width 10.
		Rectangle bounds = null;
		for (int y=nY; y<nY+nHeight; y++)
			for (int x=nX; x<nX+nWidth; x++)
				if (Pixel(img, x, y) != WHITE)
				{
					if (bounds == null)
						bounds = new Rectangle(x, y, 1, 1);
					else
						bounds.add(new Rectangle(x, y, 1, 1));
				}
		return bounds;
	}

	private Rectangle Ink(BufferedImage img)
	{
		return Ink(img, 0, 0, WIDTH, HEIGHT);
	}

	private int Blue(int nRGB)
	{
		// These gradients run between black and blue, so only the low byte changes.
		return nRGB & 0xff;
	}

	@Test
	public void TestStart() throws IOException
	{
		assertEquals("PictFile", new kvVector().getParameterInfo()[0][0]);
		BufferedImage img = Paint(SHAPE_RED + "r,20,20,50,50\n");
		assertEquals(RED, Pixel(img, 40, 40));
		assertEquals(WHITE, Pixel(img, 100, 100));

		// a repaint request reaches update(), which draws the picture too
		m_nRepaints = 1;
		assertEquals(RED, Pixel(Paint(SHAPE_RED + "r,20,20,50,50\n"), 40, 40));
	}

	@Test
	public void TestPictFilePathForms() throws IOException
	{
		String szData = SHAPE_RED + "r,20,20,50,50\n";
		URL codeBase = m_Folder.getRoot().toURI().toURL();
		URL docBase = new URL(codeBase, "doc/page.html");
		WriteFile("doc/dot.txt", szData);
		// plain.txt lies only beside the code base; dot.txt and sub.txt lie only under doc/, the
		// document's folder.
		WriteFile("plain.txt", szData);
		WriteFile("doc/a/sub.txt", szData);
		File abs = WriteFile("abs.txt", szData);
		String[] forms = {"./dot.txt", "plain.txt", "a/sub.txt", abs.toURI().toString()};
		for (int i=0; i<forms.length; i++)
			assertEquals(forms[i], RED, Pixel(PaintPicture(forms[i], codeBase, docBase), 40, 40));

		// a file that can't be read leaves the picture white
		assertEquals(null, Ink(PaintPicture("missing.txt", codeBase, docBase)));
	}

	@Test
	public void TestPictFileOverHttp() throws IOException
	{
		WriteFile("pic.txt", SHAPE_RED + "r,20,20,50,50\n");
		// Port 0 takes any free port; backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				// The request path is mapped straight onto the temporary folder.
				byte[] data = Files.readAllBytes(new File(m_Folder.getRoot(), exchange.getRequestURI().getPath()).toPath());
				exchange.sendResponseHeaders(200, data.length);
				exchange.getResponseBody().write(data);
				exchange.close();
			}
		});
		server.start();
		try
		{
			URL base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			// a relative name is resolved against the document base, an absolute URL is taken as it is
			assertEquals(RED, Pixel(PaintPicture("pic.txt", base, new URL(base, "page.html")), 40, 40));
			// Nothing listens on port 1, so red can only come from the absolute URL itself.
			assertEquals(RED, Pixel(PaintPicture(new URL(base, "pic.txt").toString(), base, new URL("http://127.0.0.1:1/")), 40, 40));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void TestLines() throws IOException
	{
		// a solid polyline of five points: the fifth on the next line; then a dashed one
		BufferedImage img = Paint("a,0,0,255,0,0,3\nl,5,\n10,20,60,20,110,20,150,20\n150,60\n"
			+ "a,0,0,255,0,2,3\nl,2,\n10,100,190,100\n");
		for (int x=10; x<150; x++)
			assertEquals(BLUE, Pixel(img, x, 20));
		// A pixel on the segment down to 150,60 proves the fifth point was read from the following
		// line.
		assertEquals(BLUE, Pixel(img, 150, 50));
		boolean bGap = false;
		for (int x=10; x<190; x++)
			bGap |= Pixel(img, x, 100) == WHITE;
		assertTrue(bGap);
		// x = 12 lies in the first dash, so the gaps come from dashing and not from a missing
		// line.
		assertEquals(BLUE, Pixel(img, 12, 100));
	}

	@Test
	public void TestShapes() throws IOException
	{
		BufferedImage img = Paint("t,0,0,255,255,0,0,0\nr,10,10,40,40\n"
			+ "t,0,0,255,0,255,0,0\nd,60,10,40,40,10,10\n"
			+ "t,0,0,255,255,0,0,0\no,110,10,40,40\n"
			+ "t,0,0,255,0,255,0,0\np,3,\n10,70,90,70,50,140\n");
		assertEquals(RED, Pixel(img, 30, 30));
		// The edge at x = 10 takes the outline colour; the inside takes the fill.
		assertEquals(BLUE, Pixel(img, 10, 30));
		assertEquals(GREEN, Pixel(img, 80, 30));
		// The rounded corner leaves the square's corner pixel blank.
		assertEquals(WHITE, Pixel(img, 61, 11));
		assertEquals(RED, Pixel(img, 130, 30));
		assertEquals(WHITE, Pixel(img, 112, 12));
		assertEquals(GREEN, Pixel(img, 50, 90));
		// This point lies outside the triangle 10,70 / 90,70 / 50,140.
		assertEquals(WHITE, Pixel(img, 15, 130));
	}

	@Test
	public void TestTransparentAndXorFill() throws IOException
	{
		// -1 leaves what lies below; fill mode 6 XORs white over red into cyan
		BufferedImage img = Paint(SHAPE_RED + "r,60,10,80,80\nt,0,0,255,-1,-1,-1,0\nr,40,20,40,40\n"
			+ "t,-1,-1,-1,255,255,255,6\nr,100,50,80,80\n");
		assertEquals(RED, Pixel(img, 70, 30));
		assertEquals(BLUE, Pixel(img, 40, 30));
		// Inside the blue outline the empty fill leaves the white background.
		assertEquals(WHITE, Pixel(img, 50, 30));
		assertEquals(0x00ffff, Pixel(img, 120, 70));
		// Outside the red square white XOR white gives black.
		assertEquals(0x000000, Pixel(img, 160, 110));
	}

	@Test
	public void TestGradients() throws IOException
	{
		// linear, angle 0: from the fill colour at the bottom to the second colour at the top
		BufferedImage img = Paint("t,-1,-1,-1,255,0,0,0,0,0,255,0,0\nr,10,10,100,100\n");
		assertTrue(Blue(Pixel(img, 60, 12)) > 240);
		assertTrue(Blue(Pixel(img, 60, 108)) < 15);
		assertTrue(Math.abs(Blue(Pixel(img, 60, 60)) - 128) < 20);

		// angle 90: from the right to the left; cyclic: to the centre and back
		img = Paint("t,-1,-1,-1,255,0,0,0,0,0,255,0,90\nr,10,10,100,50\n"
			+ "t,-1,-1,-1,255,0,0,0,0,0,255,1,0\nr,10,80,100,60\n");
		assertTrue(Blue(Pixel(img, 12, 35)) > 240);
		assertTrue(Blue(Pixel(img, 108, 35)) < 15);
		assertTrue(Blue(Pixel(img, 60, 110)) > 240);
		assertTrue(Blue(Pixel(img, 60, 81)) < 15);
		assertTrue(Blue(Pixel(img, 60, 139)) < 15);
	}

	@Test
	public void TestObliqueLinearGradientCrossesTheWholeShape() throws IOException
	{
		// r, d, o and p at 45 degrees: the second colour is reached at the far corner, not at the centre
		BufferedImage img = Paint("t,-1,-1,-1,255,0,0,0,0,0,255,0,45\nr,10,10,80,60\nd,110,10,80,60,4,4\n"
			+ "o,10,80,80,60\np,4,\n110,80,190,80,190,140,110,140\n");
		int[][] shapes = {{10, 10}, {110, 10}, {10, 80}, {110, 80}};
		for (int i=0; i<shapes.length; i++)
		{
			int nX = shapes[i][0];
			int nY = shapes[i][1];
			int nCentre = Blue(Pixel(img, nX+40, nY+30));
			assertTrue("shape " + i, Math.abs(nCentre - 128) < 40);
			// The point 68,50 of an 80x60 shape lies toward the far corner, where the blue must be
			// much deeper than at the centre.
			assertTrue("shape " + i, Blue(Pixel(img, nX+68, nY+50)) > nCentre + 40);
		}
	}

	@Test
	public void TestClipping() throws IOException
	{
		// q,1: the next shape replaces the clip
		BufferedImage img = Paint("t,-1,-1,-1,-1,-1,-1,0\nq,1\nr,50,50,50,50\n" + SHAPE_RED + "r,0,0,199,149\n");
		assertEquals(RED, Pixel(img, 75, 75));
		assertEquals(WHITE, Pixel(img, 30, 30));
		assertEquals(WHITE, Pixel(img, 120, 75));

		// a repaint clears the whole picture though the last shape left a clip: the XOR square stays inverted
		m_nRepaints = 1;
		img = Paint("t,-1,-1,-1,255,255,255,6\nr,10,10,30,30\nq,1\nr,100,100,20,20\n");
		assertEquals(0x000000, Pixel(img, 20, 20));
	}

	@Test
	public void TestClipIntersectAndRestore() throws IOException
	{
		// q,2 narrows the clip twice; each q,0 restores the clip before the last narrowing
		BufferedImage img = Paint("t,-1,-1,-1,-1,-1,-1,0\nq,2\nr,0,0,100,149\nq,2\no,0,0,100,100\n"
			+ SHAPE_RED + "r,0,0,199,149\nq,0\nt,-1,-1,-1,0,255,0,0\nr,0,100,199,49\nq,0\n"
			+ "t,-1,-1,-1,0,0,255,0\nr,150,0,49,49\n");
		assertEquals(RED, Pixel(img, 50, 50));
		// Clip = rectangle 0..100 by 0..149 narrowed by the circle 0..100; the corner 3,3 lies
		// outside the circle.
		assertEquals(WHITE, Pixel(img, 3, 3));
		assertEquals(WHITE, Pixel(img, 120, 50));
		// After the first q,0 only the rectangle clips, so green shows at y = 120 but not at x =
		// 150.
		assertEquals(GREEN, Pixel(img, 50, 120));
		assertEquals(WHITE, Pixel(img, 150, 120));
		// After the second q,0 nothing clips.
		assertEquals(BLUE, Pixel(img, 170, 20));
	}

	@Test
	public void TestImage() throws IOException
	{
		BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int y=0; y<4; y++)
			for (int x=0; x<4; x++)
				picture.setRGB(x, y, y < 2 ? RED : BLUE);
		ImageIO.write(picture, "png", new File(m_Folder.getRoot(), "img.png"));
		// Rows 0-1 of the 4x4 picture are red, 2-3 blue; scaled to 80x80 at 20,20, red covers y
		// 20..59, blue y 60..99.
		BufferedImage img = Paint("m,20,20,80,80\nimg.png\n\n" + SHAPE_RED + "r,150,20,20,20\n");
		assertEquals(RED, Pixel(img, 60, 30));
		assertEquals(BLUE, Pixel(img, 60, 90));
		assertEquals(WHITE, Pixel(img, 110, 60));
		// The square after the image record still appears, so the image's lines, the empty one
		// included, do not swallow it.
		assertEquals(RED, Pixel(img, 160, 30));
	}

	@Test
	public void TestTextBlock() throws IOException
	{
		// two paragraphs: the blue one from character codes, the red one from an x record below it
		BufferedImage img = Paint("s,10,10,180,130,0,0\ng,0,0,0,0,0,0,0,0,0,100,2\nc,Dialog,16,0,0,0,255\n"
			+ "u,5,72,101,108,108,111\ny\nc,Dialog,16,2,255,0,0\nx\nWorld\ny\ne\n");
		int nBlueBottom = -1;
		int nRedTop = HEIGHT;
		// nBlueBottom ends as the lowest row with blue; nRedTop holds the first row with red.
		for (int y=0; y<HEIGHT; y++)
			for (int x=0; x<WIDTH; x++)
			{
				if (Pixel(img, x, y) == BLUE)
					nBlueBottom = y;
				else if (Pixel(img, x, y) == RED && nRedTop == HEIGHT)
					nRedTop = y;
			}
		assertTrue(nBlueBottom > 10);
		assertTrue(nRedTop < 80);
		assertTrue(nBlueBottom < nRedTop);
		Rectangle ink = Ink(img);
		assertTrue(ink.x >= 10 && ink.x < 20);
	}

	@Test
	public void TestTextAlignment() throws IOException
	{
		// a band for each alignment (left, centre, right): one line in 10..100, a wrapped one in 110..170
		String szData = "";
		for (int i=0; i<3; i++)
			szData += "s,10," + (10+i*45) + ",90,40,0,0\ng," + i + ",0,0,0,0,0,0,0,0,100,2\n" + TEXT_BLACK + "x\nWord\ny\ne\n"
				+ "s,110," + (10+i*45) + ",60,40,0,0\ng," + i + ",0,0,0,0,0,0,0,0,100,2\n" + TEXT_BLACK + "x\nWord Word\ny\ne\n";
		BufferedImage img = Paint(szData);
		for (int nX=10; nX<=110; nX+=100)
		{
			int nWidth = (nX == 10) ? 90 : 60;
			Rectangle left = Ink(img, nX, 10, nWidth, 40);
			Rectangle centre = Ink(img, nX, 55, nWidth, 40);
			Rectangle right = Ink(img, nX, 100, nWidth, 40);
			assertTrue(left.x < nX + 4);
			// The centre of the ink must lie within 5 pixels of the column centre, e.g. 10 + 45 =
			// 55.
			assertTrue(Math.abs(centre.x + centre.width/2 - (nX + nWidth/2)) < 5);
			// The ink must end within 6 pixels of the right edge.
			assertTrue(right.x + right.width > nX + nWidth - 6);
		}
	}

	@Test
	public void TestTextWrapping() throws IOException
	{
		// wrap 0 lets the line run past the narrow rectangle, wrap 2 breaks it at words, wrap 1 anywhere
		String szText = "x\none two three four\ny\ne\n";
		BufferedImage img = Paint("s,10,10,60,60,0,0\ng,0,0,0,0,0,0,0,0,0,100,0\n" + TEXT_BLACK + szText);
		Rectangle noWrap = Ink(img);
		// The block ends at 10 + 60 = 70, so ink past 90 shows no wrapping.
		assertTrue(noWrap.x + noWrap.width > 90);

		img = Paint("s,10,10,60,130,0,0\ng,0,0,0,0,0,0,0,0,0,100,2\n" + TEXT_BLACK + szText
			+ "s,110,10,60,130,0,0\ng,0,0,0,0,0,0,0,0,0,100,1\n" + TEXT_BLACK + "x\nabcdefghijklmnop\ny\ne\n");
		Rectangle words = Ink(img, 0, 0, 100, HEIGHT);
		// Two pixels of slack beyond the block's right edge at 70.
		assertTrue(words.x + words.width <= 72);
		// Taller than two unwrapped lines means the text broke onto at least three lines.
		assertTrue(words.height > 2 * noWrap.height);
		Rectangle chars = Ink(img, 100, 0, 100, HEIGHT);
		assertTrue(chars.x + chars.width <= 172);
		assertTrue(chars.height > 2 * noWrap.height);
	}

	@Test
	public void TestTextVerticalAlignmentAndClip() throws IOException
	{
		// valign 1 puts the block about the middle, 2 near the bottom; k clips the next block only
		BufferedImage img = Paint("s,10,10,80,130,1,0\n" + TEXT_BLACK + "x\nMid\ny\ne\n"
			+ "s,110,10,80,130,2,0\n" + TEXT_BLACK + "x\nLow\ny\ne\n");
		Rectangle middle = Ink(img, 0, 0, 100, HEIGHT);
		Rectangle bottom = Ink(img, 100, 0, 100, HEIGHT);
		// The middle of the block 10..140 is 75.
		assertTrue(Math.abs(middle.y + middle.height/2 - 75) < 12);
		assertTrue(bottom.y + bottom.height > 125 && bottom.y + bottom.height <= 141);

		img = Paint("k,10,10,25,40\ns,10,10,180,40,0,0\n" + TEXT_BLACK + "x\nClipped text\ny\ne\n"
			+ "s,10,80,180,40,0,0\n" + TEXT_BLACK + "x\nClipped text\ny\ne\n");
		Rectangle clipped = Ink(img, 0, 0, WIDTH, 60);
		Rectangle free = Ink(img, 0, 70, WIDTH, 60);
		// The k clip ends at 10 + 25 = 35.
		assertTrue(clipped.x + clipped.width <= 35);
		assertTrue(free.x + free.width > 60);
	}

	@Test
	public void TestTextUnderline() throws IOException
	{
		// style 8 underlines: one row of ink runs under the whole word
		BufferedImage img = Paint("s,10,10,180,60,0,0\nc,Dialog,16,8,0,0,0\nx\nmimi\ny\ne\n");
		Rectangle ink = Ink(img);
		boolean bUnderline = false;
		for (int y=ink.y; y<ink.y+ink.height; y++)
		{
			int nCount = 0;
			for (int x=ink.x; x<ink.x+ink.width; x++)
				if (Pixel(img, x, y) != WHITE)
					nCount++;
			// A row counts as underline when ink covers over 90% of the width, e.g. more than 45
			// of 50 pixels.
			bUnderline |= nCount > ink.width * 9 / 10;
		}
		assertTrue(bUnderline);
	}

	@Test
	public void TestBulletAndScripts() throws IOException
	{
		// a bullet takes at least its indent; superscript rises above and subscript sinks below plain text
		BufferedImage img = Paint("s,10,10,180,40,0,0\n" + TEXT_BLACK + "b,1,0,30\nx\nItem\ny\ne\n"
			+ "s,10,60,60,60,0,0\nc,Dialog,16,32,0,0,0\nx\nooo\ny\ne\n"
			+ "s,70,60,60,60,0,0\n" + TEXT_BLACK + "x\nooo\ny\ne\n"
			+ "s,130,60,60,60,0,0\nc,Dialog,16,64,0,0,0\nx\nooo\ny\ne\n");
		assertTrue(Ink(img, 10, 10, 28, 40) != null);
		// From x = 20 on, the text starts no earlier than 10 + 30, the bullet's indent.
		assertTrue(Ink(img, 20, 10, 180, 40).x >= 40);
		Rectangle superscript = Ink(img, 0, 55, 70, 95);
		Rectangle plain = Ink(img, 70, 55, 60, 95);
		Rectangle subscript = Ink(img, 130, 55, 70, 95);
		assertTrue(superscript.y + 3 < plain.y);
		assertTrue(subscript.y > plain.y + 3);
	}

	@Test
	public void TestFreeLabel() throws IOException
	{
		// width and height 0: a line a paragraph at x,y; rotation 900 turns it upright
		BufferedImage img = Paint("s,20,20,0,0,0,0\n" + TEXT_BLACK + "x\nFree label\ny\ne\n"
			+ "s,20,70,0,0,0,0\n" + TEXT_BLACK + "x\nFree label\ny\nx\nFree label\ny\ne\n");
		Rectangle flat = Ink(img, 0, 0, WIDTH, 60);
		assertTrue(flat.x >= 20 && flat.x < 25 && flat.y >= 20);
		assertTrue(flat.width > 2 * flat.height);
		Rectangle twoLines = Ink(img, 0, 60, WIDTH, 90);
		assertTrue(twoLines.height > 2 * flat.height);

		// each centred line is placed on its own: the wide line after a short one still starts at x
		img = Paint("s,20,20,0,0,0,0\ng,1,0,0,0,0,0,0,0,0,100,2\n" + TEXT_BLACK + "x\nab\ny\n"
			+ "g,1,0,0,0,0,0,0,0,0,100,2\nx\nFree label\ny\ne\n");
		// Centring both lines on the wider one would push "ab" right of x = 25.
		assertTrue(Ink(img).x >= 20 && Ink(img).x < 25);

		img = Paint("s,60,60,0,0,0,900\n" + TEXT_BLACK + "x\nFree label\ny\ne\n");
		Rectangle upright = Ink(img);
		assertTrue(upright.height > 2 * upright.width);
	}
}
