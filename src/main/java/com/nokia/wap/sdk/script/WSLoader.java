package com.nokia.wap.sdk.script;

abstract class WSLoader
{
    protected WSCache cache;
    /**
     * Loads the script.
     * 
     * @return the WSScript resulting from loading the script.
     * 
     * @throws WSLinkageException if the script can not be loaded.
     * @throws WSByteCodeException if the bytecode is malformed.
     */
    abstract WSScript load()
        throws WSLinkageException, WSByteCodeException, WSException;

    /**
     * Check if script is in the pool, This method checks if the
     * the script is in the pool beofre attempting to load it.
     * 
     * @return true if the script is in the pool and false otherwise
     */
    abstract boolean isLoaded();

    /**
     * Get the script from the pool, if it was already loaded.
     * The script is assumed to be in the pool.
     * 
     * @return the WSScript loaded from the pool
     */
    abstract WSScript getScript();
}
