/*
 * Binds a library class by reflection. The constructor asks the class's static getFunctionNames()
 * for the function order and fills a Method table, so function N can be invoked by index with the
 * interpreter as its only argument.
 */
package com.nokia.wap.sdk.script;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class WSLibrary
{
    /*
       Lookup table of the library class's functions, indexed in the
       order given by its static getFunctionNames() method. Each
       function has the signature
             WSVal function(WSVMInterface);
    */
    private Method[] functions;

    
    WSLibrary( String LibClassName )
        throws WSLinkageException
    {
    	try 
    	{
            Class c = Class.forName( LibClassName );
  
            String[] names =
                (String[])
                    c
                    .getDeclaredMethod("getFunctionNames", null)
                    .invoke(null, null);

            int size = names.length;

            Method[] files = c.getDeclaredMethods();

            functions = new Method[size];

            // Methods are matched by name only; a listed name with no declared method leaves its
            // slot null.
            for(int i=0; i<files.length; i++) 
            {
                String method_name = files[i].getName();
    	        for(int j=0; j<size; j++) 
                {
                    if(method_name.equals(names[j])) 
                    {
                        functions[j] = files[i];
                        break;
                    }
                }
            }
        }
        catch(Exception exception) 
        {
            // Any failure here, such as a missing class or a missing getFunctionNames(), becomes a
            // LIBRARY linkage error.
            throw new WSLinkageException(WSLinkageException.LIBRARY);
        }
    }

    /**
     * c indexes the table built in the constructor; methods are called statically with a null
     * receiver, and an out-of-range index throws, which CallLib() wraps as a library error.
     */
    WSVal invokeFunction(int c, WSVMInterface vmi) 
        throws InvocationTargetException, IllegalAccessException, IllegalArgumentException
    {
        return (WSVal)
        functions[c]
            .invoke( null, new Object[]{vmi});
    }

}
