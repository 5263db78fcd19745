package com.nokia.wap.sdk.browser;

import java.net.URL;

/**
 * This is a plain holder for one navigation request. Every flag starts false except haveReferrer,
 * and the URL stays null unless given to the constructor or setUrl.
 */
public class GoRequest {

  private URL url = null;
  private boolean isPost = false;
  private String charSet = null;
  private String enctype = null;
  private String postData = null;
  private boolean previous = false;
  private boolean historyPopDisabled = false;
  private boolean fromScript = false;
  private boolean refresh = false;
  private boolean reloading = false;
  private boolean newcontext = false;
  private boolean sendReferrer = false;
  private boolean threading = false;
  /**
   * This flag defaults to true, unlike every other flag here, and it is independent of
   * sendReferrer.
   */
  private boolean haveReferrer = true;


    /**
     * The URL stays null until setUrl is called.
     */
    public GoRequest(){
    }
    public GoRequest(URL url) {
        this.url = url;
    }
    /**
     * Get the character set
     * @return the character set
     */
    public String getCharSet() {
        return charSet;
    }
    /**
     * Get the parameter list encoding method
     * @return the parameter list encoding method
     */
    public String getEnctype() {
        return enctype;
    }
    /**
     * Get the data to be posted
     * @return the data to be posted
     */
    public String getPostData() {
        return postData;
    }
    /**
     * Get the URL to go to
     * @return the URL to go to
     */
    public URL getUrl() {
        return url;
    }
    /**
     * get the haveReferrer value
     * @return the haveReferrer value
     */
    public boolean haveReferrer() {
        return haveReferrer;
    }
    /**
     * Returns whether this navigation was triggered by a script
     * @return the fromScript
     */
    public boolean isFromScript() {
        return fromScript;
    }
    /**
     * Returns whether this navigation should not add an entry to the history.
     * @return the historyPopDisabled
     */
    public boolean isHistoryPopDisabled() {
        return historyPopDisabled;
    }
    /**
     * @return the newcontext
     */
    public boolean isNewContext() {

      return newcontext;
    }
    /**
     * Returns whether the HTTP method POST is used for URL
     * load
     * @return whether the HTTP method POST is used for URL
     * load
     */
    public boolean isPost() {
        return isPost;
    }
    /**
     * @return the previous
     */
    public boolean isPrevious() {
      return previous;
    }
    /**
     * @return the refresh
     */
    public boolean isRefresh() {
      return refresh;
    }
    /**
     * @return the reloading
     */
    public boolean isReload() {
      return reloading;
    }
    /**
     * @return the sendReferrer
     */
    public boolean isSendReferrer() {
      return sendReferrer;
    }
    /**
     * Set the character set
     * @param charSet the character set
     */
    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }
     /**
     * Set the parameter list encoding method
     * @param enctype the parameter list encoding method
     */
    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }
/**
 * set the fromScript indicator
 * @param fromScript the fromScript to set
 */
public void setFromScript( boolean fromScript) {
  this.fromScript = fromScript;
}
/**
 * @param haveReferrer the haveReferrer to set
 */
public void setHaveReferrer( boolean haveReferrer) {
  this.haveReferrer = haveReferrer;
}
/**
 * Set whether this navigation should not add an entry to the
 * history.
 * @param historyPopDisabled the historyPopDisabled to set
 */
public void setHistoryPopDisabled( boolean historyPopDisabled) {
  this.historyPopDisabled = historyPopDisabled;
}
  /**
   * @param newcontext the newcontext
   */
  public void setNewContext(boolean newcontext) {
    this.newcontext = newcontext;
  }
    /**
     * Whether the HTTP method POST is used for URL
     * load
     * @param isPost whether the HTTP method POST is used for URL
     * load
     */
    public void setPost(boolean isPost) {
        this.isPost = isPost;
    }

    /**
     * Set the data to be posted
     * @param postData the data to be posted
     */
    public void setPostData(String postData) {
        this.postData = postData;
    }
/**
 * @param previous the previous to set
 */
public void setPrevious( boolean previous) {
  this.previous = previous;
}
/**
 * @param refresh the refresh to set
 */
public void setRefresh( boolean refresh) {
  this.refresh = refresh;
}
/**
 * @param reloading the reloading to set
 */
public void setReload( boolean reloading) {
  this.reloading = reloading;
}
/**
 * @param sendReferrer the sendReferrer to set
 */
public void setSendReferrer( boolean sendReferrer) {
  this.sendReferrer = sendReferrer;
}
/**
 * @return whether the browser runs this request on a worker thread
 */
public boolean isThreading() {
  return threading;
}
/**
 * @param threading true to run this request on a worker thread that stop() can interrupt
 */
public void setThreading(boolean threading) {
  this.threading = threading;
}
    /**
     * Set the URL to go to
     * @param url the URL to go to
     */
    public void setUrl(URL url) {
        this.url = url;
    }
    /**
     * Null fields print as "null". For example, a new request from the no-argument constructor
     * starts "[URL=null][post=false][enctype=null][postData=null]".
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();

        // append(Object) so it won't fail if url is null
        ret.append("[URL=");
        ret.append(url);
        ret.append("]");
        ret.append("[post=");
        ret.append(isPost);
        ret.append("]");
        ret.append("[enctype=");
        ret.append(enctype);
        ret.append("]");
        ret.append("[postData=");
        ret.append(postData);
        ret.append("]");
        ret.append("[charSet=");
        ret.append(charSet);
        ret.append("]");
        // The "referrer" label shows sendReferrer; haveReferrer is printed separately at the end.
        ret.append("[referrer=");
        ret.append(sendReferrer);
        ret.append("]");
        ret.append("[pevious=");
        ret.append(previous);
        ret.append("]");
	ret.append("[refresh=");
	ret.append(refresh);
	ret.append("]");
	ret.append("[newcontext=");
	ret.append(newcontext);
	ret.append("]");
	ret.append("[reloading=");
	ret.append(reloading);
        ret.append("]");
	ret.append("[haveReferrer=");
	ret.append(haveReferrer);
	ret.append("]");

        return ret.toString();
    }
}
