package com.nokia.wap.sdk.wml;

/**
 * Defines how a WML element tells the rendering code what should be
 * rendered about it.
 */
public interface WMLRenderable
{
	/**
	 * Asks the WML element to append <code>Element</code>s to a vector
	 * so as to create a renderable representation of itself.
	 * @param visitor	The applicator visitor which is passed to WMLElements
	 * who need to render themselves.	The applicator holds a reference to
	 * the <code>Vector</code> to which representations of elements
	 * need to be appended, and should be called once for each element
	 * which is a direct descendent of 'this'.
	 */
	public void getRenderableContent(WMLElement.Applicator visitor);
}
