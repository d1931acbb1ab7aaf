/*
 * Hook that EglHelper applies to the GL of each new surface.
 */
package app.gl.render;

import javax.microedition.khronos.opengles.GL;

/**
 * Wraps the context's GL, for example to log or check each call.
 */
interface GLWrapper {
	GL wrap(GL gl);
}
