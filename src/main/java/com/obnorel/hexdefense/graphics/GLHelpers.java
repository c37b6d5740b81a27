package com.obnorel.hexdefense.graphics;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Shared static GL buffers. createStandardByteBuffers and createTextEnvironment must run before
 * anything draws with them.
 */
public class GLHelpers 
{
	public static ByteBuffer unitCircleVerticiesBuffer;
	public static ByteBuffer unitHexagonVerticiesBuffer;
	public static ArrayList<ByteBuffer> progressIndicatorBuffers;
	public static ArrayList<Integer> progressIndicatorPointCounts;
	public static ByteBuffer[] towerTexcoordsBuffer;
	public static final int progressResolution = 60;
	
	public static ByteBuffer unitVerticiesBuffer;	
	public static ByteBuffer unitTexcoordsBuffer;	
	
	private static int textTextureID;
	private static float[] unitVerticies = {
		-1.0f, -1.0f,
		1.0f, -1.0f,
		-1.0f,  1.0f,
		1.0f,  1.0f
	};
	private static float[] unitTexcoords = {
		0.0f, 0.0f,
		1.0f, 0.0f,
		0.0f, 1.0f,
		1.0f, 1.0f
	};
	
	private static ArrayList<ByteBuffer> textTexcoords = new ArrayList<ByteBuffer>();
	private static ByteBuffer charVertexBuffer = null;
	private static float charWidth = 0.07f;
	
	public static ByteBuffer createBufferWrapper(float[] verticies)
	{
		// Four bytes per float, in a direct buffer in native order, as GL pointer calls expect.
		ByteBuffer vbb = ByteBuffer.allocateDirect(verticies.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(verticies);
		// Only the view's position moves, so the returned buffer stays at position 0.
		mVertexBuffer.position(0);
		return vbb;
	}
	
	public static ByteBuffer createBufferWrapper(int[] verticies)
	{
		ByteBuffer vbb = ByteBuffer.allocateDirect(verticies.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		IntBuffer mVertexBuffer = vbb.asIntBuffer();
		mVertexBuffer.put(verticies);
		mVertexBuffer.position(0);
		return vbb;
	}
	
	public static ByteBuffer createBufferWrapperByte(int[] verticies)
	{
		ByteBuffer vbb = ByteBuffer.allocateDirect(verticies.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		for(int ii = 0;ii < verticies.length;ii++)
			vbb.put((byte)verticies[ii]);
		
		vbb.position(0);
		return vbb;
	}
	
	public static void createStandardByteBuffers() 
	{
		//verticies
		unitVerticiesBuffer = createBufferWrapper(unitVerticies);
		
		//texcoords
		unitTexcoordsBuffer = createBufferWrapper(unitTexcoords);
		
		// The tower texture holds 4 upgrade levels side by side. Level ii uses u from ii*w to
		// (ii+1)*w, so level 2 spans 0.5 to 0.75.
		int towerUpgradeLevels = 4;
		float w = 1f / towerUpgradeLevels;
		towerTexcoordsBuffer = new ByteBuffer[towerUpgradeLevels];
		float[] texcoords = {
				0.0f, 0.0f,
				w, 0.0f,
				0.0f, 1.0f,
				w, 1.0f
			};
		for(int ii = 0;ii < towerUpgradeLevels;ii++)
		{
			// put copies the array, so shifting texcoords afterwards leaves earlier buffers
			// unchanged.
			towerTexcoordsBuffer[ii] = createBufferWrapper(texcoords);
			for(int jj = 0;jj < texcoords.length / 2;jj++ )
			{
				texcoords[jj * 2] += w;
			}	
		}
		
		//make the unit circle verticies
		int subdivisions = 50;
		//2 verticies per subdivision + a center and an end point
		float[] circleVerticies = new float[subdivisions * 2 + 4]; 
		double radius = 1;
		double standardDRad = 2 * Math.PI / subdivisions;
		double lrad = 0;
		
		//set the first point of the shape be the center of the circle (to help the translation work correctly)
		GLPoint circleCenter = new GLPoint(0, 0);
		circleVerticies[0] = circleCenter.x;
		circleVerticies[1] = circleCenter.y;
		
		//make the circle
		for(int ii = 1;ii < subdivisions + 2;ii++)
		{
			circleVerticies[ii * 2] = (float)(radius * Math.cos(lrad)) + circleCenter.x;
			circleVerticies[ii * 2 + 1] = (float)(radius * Math.sin(lrad)) + circleCenter.y;
			
			lrad += standardDRad;
			
		}
		
		unitCircleVerticiesBuffer = createBufferWrapper(circleVerticies);
		
		float[] hexVerticies = new float[18]; 
		radius = 1;
		standardDRad = 2 * Math.PI / 6;
		lrad = 0;
		
		//set the first point of the shape be the center of the circle (to help the translation work correctly)
		hexVerticies[0] = circleCenter.x;
		hexVerticies[1] = circleCenter.y;
		
		//make the hexagon
		for(int ii = 1;ii < 6 + 2;ii++)
		{
			hexVerticies[ii * 2] = (float)(radius * Math.cos(lrad)) + circleCenter.x;
			hexVerticies[ii * 2 + 1] = (float)(radius * Math.sin(lrad)) + circleCenter.y;
			
			lrad += standardDRad;
			
		}
		
		unitHexagonVerticiesBuffer = createBufferWrapper(hexVerticies);
		
		
		//make our set of progress triangle fan buffers
		float progressRadius = 0.08f;
		progressIndicatorBuffers = new ArrayList<ByteBuffer>();
		progressIndicatorPointCounts = new ArrayList<Integer>();
		
		//create one for every progress resolution
		for(int jj = 0; jj < progressResolution;jj++)
		{
			//make a fan based on sectors of the circle
			float fraction = jj / (float)(progressResolution);
			int spawnPointCount = 25;
			spawnPointCount = (int)Math.ceil(spawnPointCount * fraction);
			float[] spawnPointsXY = new float[(spawnPointCount + 1) * 2];
			
			double spawnDRad = (2 * Math.PI * fraction) / (spawnPointCount - 1f);
			// The rim starts at (0, radius) and moves toward positive x.
			double prad = Math.PI * 0.5f;
			//bind the center of the object to the fan
			spawnPointsXY[0] = 0;
			spawnPointsXY[1] = 0;
			
			for(int ii = 0;ii < spawnPointCount;ii++)
			{
				spawnPointsXY[0 + (ii + 1)*2] = (float)((-progressRadius) * Math.cos(prad));
				spawnPointsXY[1 + (ii + 1)*2] = -(float)((-progressRadius) * Math.sin(prad));
				prad += spawnDRad;	
			}	
			progressIndicatorBuffers.add(createBufferWrapper(spawnPointsXY));
			// The stored count excludes the centre vertex.
			progressIndicatorPointCounts.add(new Integer(spawnPointCount));
		}
		
	}
	
	/**
	 * Builds glyph cells for codes 32 to 125, left to right, wrapping to the next row. A list
	 * index is the character code minus 32.
	 */
	public static void createTextEnvironment(String textTextureName, int lines, int charsPerLine)
	{
		float texcoordColIncrement = 1f / charsPerLine;
		float texcoordRowIncrement = 1f / lines;
		float x = 0;
		float y = 0;
		
		textTextureID = GLManager.getInstance().textureIDForName(textTextureName);
		
		//create all of the text texcoord buffers
		int beginChar = 32;
		int endChar = 126;
		for(int ii = beginChar; ii < endChar; ii++)
		{
			// v is flipped against the vertex order, so glyphs come out upright when texture rows
			// run top-down.
			float[] texcoords = {
					x,						y + texcoordRowIncrement,
					x + texcoordColIncrement,	y + texcoordRowIncrement,
					x,						y,
					x + texcoordColIncrement,	y
			}; 
			textTexcoords.add(createBufferWrapper(texcoords));
			
			x += texcoordColIncrement;
			// Half a column of slack, as the float sum lands on either side of 1.
			if(x > 1f - texcoordColIncrement / 2)
			{
				x = 0;
				y += texcoordRowIncrement;
			}	
		}	
		
		// Each glyph quad is 0.07 wide and 0.1 tall, with its origin at the lower left.
		float textCharVerticies[] = {
			0f,											0f,
			charWidth,									0f,
			0f,											0.1f,
			charWidth, 									0.1f};
			
			
		charVertexBuffer = createBufferWrapper(textCharVerticies);
		
	}
	
	public static final int TEXT_ALIGN_LEFT = 0;
	public static final int TEXT_ALIGN_CENTER = 1;
	public static final int TEXT_ALIGN_RIGHT = 2;
	
	//dynamic text draw
	public static void drawText(GL10 gl, String text, int alignment)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		
		gl.glPushMatrix();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textTextureID);
		
		//adjust the matrix as per the text alignment setting
		if(alignment == TEXT_ALIGN_CENTER)
		{
			//translate in half the number of characters times the character width
			gl.glTranslatef( (-charWidth * text.length()) / 2f, 0f, 0f);
		}
		else if(alignment == TEXT_ALIGN_RIGHT)
		{
			gl.glTranslatef( (-charWidth * text.length()), 0f, 0f);
		}
		
		//first, let's draw some text
		//we'll use a simple technique here, rending individual characters
		//since each character is the same size and we're rendering in 2d
		
		for(int ii = 0; ii < text.length();ii++)
		{
			char character = text.charAt(ii);
			
			int c = character;
			//drop the ASCII caracter that started the render at
			c -= 32;
			
			//render the character (spaces are skipped)
			if(c > 0)
			{		
				ByteBuffer texcoords = textTexcoords.get(c);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoords);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, charVertexBuffer);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
			}
			//translate so that we can draw the next character next to the previous
			gl.glTranslatef(charWidth, 0f, 0f);
		}
		//pop the matrix to reset the translation
		gl.glPopMatrix();
	}
	
	/**
	 * res receives v1 × v2 and needs at least 3 elements.
	 */
	public static void CrossProduct ( float x1, float y1, float z1, float x2, float y2, float z2, float []res) 
	{ 
		res[0] = y1 * z2 - y2 * z1;
		res[1] = x2 * z1 - x1 * z2;
		res[2] = x1 * y2 - x2 * y1;
	}
	
	/**
	 * Multiplies GLManager's current matrix by a view rotation, then translates by -eye.
	 * Zero-length vectors stay unnormalized. s is not normalized, so up must be perpendicular to
	 * the view direction to keep the basis orthonormal.
	 */
	public static void gluLookAt(
            float eyeX, float eyeY, float eyeZ,
            float lookAtX, float lookAtY, float lookAtZ,
            float upX, float upY, float upZ)
	{
		float []f = new float[3];
		f[0] = 0;
		f[1] = 0;
		f[2] = 0;
		f[0] = lookAtX - eyeX;
	    f[1] = lookAtY - eyeY;
	    f[2] = lookAtZ - eyeZ;
	    
	    float fMag = (float)Math.sqrt(f[0] * f[0] + f[1] * f[1] + f[2] * f[2]);
	    float upMag = (float)Math.sqrt(upX * upX + upY * upY + upZ * upZ);
	    if(fMag != 0)
	    {
	    	f[0] = f[0] / fMag;	
	    	f[1] = f[1] / fMag;
	    	f[2] = f[2] / fMag;
	    }
	    if(upMag != 0)
	    {
	    	upX = upX / upMag;	
	    	upY = upY / upMag;
	    	upZ = upZ / upMag;
	    }

	    
	    
	    float[]s = new float[3];
	    s[0] = 0;
	    s[1] = 0;
	    s[2] = 0;
	    
        float[]u = new float[3];
        u[0] = 0;
        u[1] = 0;
        u[2] = 0;
	    
	    
	    CrossProduct(f[0],f[1],f[2],upX,upY,upZ,s);
	    CrossProduct(s[0],s[1],s[2],f[0],f[1],f[2],u);
	    
	    
		// Column-major, so M[0], M[4] and M[8] form the first row, s.
		float[] M = new float[16];
		
		M[0] = s[0];
		M[1] = u[0];
		M[2] = -f[0];
		M[3] = 0;
		
		M[4] = s[1];
		M[5] = u[1];
		M[6] = -f[1];
		M[7] = 0;
		
		M[8] = s[2];
		M[9] = u[2];
		M[10] = -f[2];
		M[11] = 0;
		
		M[12] = 0;
		M[13] = 0;
		M[14] = 0;
		M[15] = 1;
		
		GLManager.getInstance().gl.glMultMatrixf(M, 0);
		GLManager.getInstance().gl.glTranslatef(-eyeX,-eyeY,-eyeZ);
	}
	
	/**
	 * Returns the smallest power of two that is at least x: 100 gives 128, 64 gives 64. Any x of 1
	 * or less gives 2.
	 */
	public static int RoundToPowerOfTwo(int x)
	{
		if(x > 1)
		{
			// compute the next highest power of 2 of 32-bit v
			int v = x;
			int r = 1; // the resulting power of two will go here
			v -= 1;
			while(v > 0)
			{
				v >>= 1;
				r <<= 1;
			}
			return r;
		}
		else
			return 2;
		
	}
	
	public static byte[]bytes;
	
	/**
	 * Turns w*h RGBA bytes with bottom-up rows, as glReadPixels returns them, into a top-down ARGB
	 * bitmap. bytes needs at least w*h*4 entries.
	 */
	public static Bitmap ConvertGLDataToBitmap(byte[] bytes, int w, int h)
	{
		int[]colors = new int[w * h];
		for(int i=0;i<h;i++)
		{
			for(int j=0;j<w;j++)
			{
				int r = bytes[(i*w+j)*4] & 0xFF;
				int g = bytes[(i*w+j)*4+1] & 0xFF;
				int b = bytes[(i*w+j)*4+2] & 0xFF;
				int a = bytes[(i*w+j)*4+3] & 0xFF;
				
				colors[(h-i-1)*w+j] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
	}
	

	/**
	 * The pixel array is allocated on the first call and reused afterwards. Writes raw RGBA to
	 * frame_N.data in the external storage root. Throws IOException if the file cannot be opened.
	 */
	public static void DumpFrame(long frameNumber, int bw, int bh) throws IOException
	{
		if (bytes == null)
			bytes = new byte[bw * bh * 4];
		
		GL11 gl = GLManager.getInstance().gl;

		ByteBuffer bb = ByteBuffer.wrap(bytes);
  		bb.position(0);
		
	    File sdCard = Environment.getExternalStorageDirectory();
	    File dir = new File (sdCard.getAbsolutePath());
	    dir.mkdirs();
	    File file = new File(dir, String.format("frame_%d.data", frameNumber));
	    FileOutputStream f = new FileOutputStream(file);

		gl.glReadPixels(0, 0, bw, bh, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
		f.write(bytes);
		f.close();

	}
}
