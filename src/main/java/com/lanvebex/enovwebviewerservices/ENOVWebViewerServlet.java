/*
 * Serves the HTML page for one viewer frame, identified by the request's uuid parameter. The
 * request reads a dialog, renderer, rectangle and optional property table that were stored in the
 * session under uuid-prefixed keys, and removes each one once it is found. It then detects the
 * client OS from the browser user agent and builds an action script from the viewer's action or
 * descriptors. Next it fills the property table with server URLs, an OS-specific archive path and
 * a toolbar file name. Finally it writes a page that embeds an applet, with the properties passed
 * as an XML string. The detected OS is kept per thread, so setOS must run before getOSfolder
 * within the same request.
 */
package com.lanvebex.enovwebviewerservices;

import com.lanvebex.catjdialog.CAT2DViewer;
import com.lanvebex.catjdialog.CAT3DViewer;
import com.lanvebex.catjdialog.CATDialog;
import com.lanvebex.catjdialog.CATRect;
import com.lanvebex.catjdialog.CATSessionManager;
import com.lanvebex.catjdialog.CATViewer;
import com.lanvebex.catjdialog.CATViewerAction;
import com.lanvebex.catjdialog.CATViewerDescriptor;
import com.lanvebex.catjdialog.catjdghtml.CATHTMLRenderer;
import com.lanvebex.catjdialog.catjdghtml.CATHTMLSessionManager;
import com.lanvebex.catjdialog.catjdghtml.CATHTMLUtilities;
import com.lanvebex.catjdialog.theme.CATTheme;
import com.lanvebex.catjsystem.CATLicenseServer;
import com.lanvebex.catjsystem.CATServlet;
import com.lanvebex.catjsystem.CATServletManager;
import com.lanvebex.catjsystem.CATServletRequest;
import com.lanvebex.catjsystem.CATSession;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Generates the viewer page and holds the per-thread client OS that maps the user agent to a
 * resource folder.
 */
public class ENOVWebViewerServlet extends CATServlet {
	/**
	 * These are constant variables (final, with constant initializers), which is what lets
	 * getOSfolder use them as switch case labels.
	 */
	private final int OS_UNKNOWN = 0;
	private final int OS_WINDOWS = 1;
	private final int OS_SOLARIS = 2;
	private final int OS_AIX     = 3;
	private final int OS_HPUX    = 4;
	private final int OS_IRIX    = 5;
	
	// Unknown OS by default; kept per thread, as the framework shares one servlet between requests
	private final ThreadLocal<Integer> OS = ThreadLocal.withInitial(() -> OS_UNKNOWN);
	
	/**
	 * Stores the detected OS in the thread-local field or throws. The substrings are tested in a
	 * fixed order and the first match wins, so an agent containing both "windows" and "sun" counts
	 * as Windows.
	 */
	private void setOS(final String pUserAgent) throws UnknownOSException  {
		// Search substring in User Agent.
		String lAgent = pUserAgent.toLowerCase(); 		
		
		if (lAgent.indexOf("windows") != -1) 
			OS.set(OS_WINDOWS);
		else if (lAgent.indexOf("sun") != -1)
			OS.set(OS_SOLARIS);
		else if (lAgent.indexOf("aix") != -1)
			OS.set(OS_AIX);
		else if (lAgent.indexOf("hp") != -1)
			OS.set(OS_HPUX);
		else if (lAgent.indexOf("irix") != -1)
			OS.set(OS_IRIX);
		else {
		    // Resets the value so that an OS left on this thread by an earlier request is not
		    // reused after a failed detection.
		    OS.set(OS_UNKNOWN);
			
			System.err.println("ENOVWebViewerServlet - Unknown client OS : " + pUserAgent);
		    
		    // request catches this exception and answers with an "operating system not supported"
		    // page instead of the viewer.
		    throw new UnknownOSException(this);
		}
	}
	
	/**
	 * Maps the thread's OS code to the platform folder under multios/; for example OS_WINDOWS
	 * gives "intel_a". In request this runs only after setOS has succeeded, so the empty default
	 * is not reached there.
	 */
	private String getOSfolder() {
		switch(OS.get()) {
			case OS_WINDOWS: return "intel_a";
			case OS_SOLARIS: return "solaris_a";
			case OS_AIX:     return "aix_a";
			case OS_HPUX:    return "hpux_b";
			case OS_IRIX:    return "irix_a";
			
			default:
				break;			
		}
		
		return "";
	}

	/**
	 * A true result makes request add the "Advanced" suffix to the toolbar configuration file
	 * name.
	 */
	private boolean isAdvancedLicenseAuthorized(CATSession pSession) {
	    return CATLicenseServer.getLM(pSession).isProductAuthorized(CATLicenseServer.getContext(pSession), "W3E.prd");
	}

    /**
     * The annotation covers the raw Hashtable and Enumeration used for the applet properties.
     */
    @SuppressWarnings("unchecked")
    public void request(String uri, CATSession iSession, CATServletRequest iRequest) throws IOException {

	    // With no request there is no output stream to write to, so the only trace is the log
	    // line.
	    if (iRequest == null) {
	        System.err.println("ERROR ENOVWebViewerServlet : CATServletRequest NULL");
	        
	        return;
	    }


	    // uuid is the prefix that links this request to the objects an earlier step stored in the
	    // session.
	    String uuid = iRequest.getParameter("uuid");
	    if ((uuid == null) || (uuid.length() == 0)) {
	        System.err.println("ERROR ENOVWebViewerServlet : Invalid ID");
	        
	        return;
	    }
	    
	    // Each key is uuid followed by a class name; for example uuid "42" looks up "42CATDialog",
	    // "42CATHTMLRenderer", "42CATRect" and "42Hashtable".
	    CATDialog dialog = (CATDialog) CATSession.getCurrentSession().getProperty(uuid + "CATDialog");
        CATHTMLRenderer renderer = (CATHTMLRenderer) CATSession.getCurrentSession().getProperty(uuid + "CATHTMLRenderer");
        CATRect rect = (CATRect) CATSession.getCurrentSession().getProperty(uuid + "CATRect");
        Hashtable properties = (Hashtable) CATSession.getCurrentSession().getProperty(uuid + "Hashtable");
        
        // A stored table is removed right away, so a second request with the same uuid starts from
        // a fresh 20-slot table.
        if(properties != null) { 
            CATSession.getCurrentSession().removeProperty(uuid + "Hashtable");
        }
        else {
            properties  = new Hashtable(20);
        }
        // Set on every request, whether the table was stored or new.
        properties.put("ENOVIAKeepLicenseOnExit", "yes");
        
        // Each object is removed only after its null check passes, so when the dialog is missing,
        // the renderer and rectangle stay in the session.
        if (dialog == null) {
            System.err.println("ERROR ENOVWebViewerServlet : Unable to get CATDialog");
            
            return;
        }
        CATSession.getCurrentSession().removeProperty(uuid + "CATDialog");

        if (renderer == null) {
            System.err.println("ERROR ENOVWebViewerServlet : Unable to get CATHTMLRenderer");
            
            return;
        }
        CATSession.getCurrentSession().removeProperty(uuid + "CATHTMLRenderer");
        
        if (rect == null) {
            System.err.println("ERROR ENOVWebViewerServlet : Unable to get CATRect");
           
            return;
        }
        CATSession.getCurrentSession().removeProperty(uuid + "CATRect");
 
        // The stored dialog must be a CATViewer; any other type makes this cast throw
        // ClassCastException.
        CATViewer cur_viewer = (CATViewer)dialog;
        

        // The session manager must be the HTML implementation for this cast; the frame path of the
        // viewer is passed to the applet as the JSFrame property.
        properties.put("JSFrame", ((CATHTMLSessionManager)CATSessionManager.getSessionManager(iSession)).getJdgFrame(cur_viewer).getPath());
        // frameContent becomes the id of the applet element in both page forms.
        String frameContent = renderer.getName(cur_viewer);

        iRequest.setContentType("text/html");          
        // Every branch below that writes a page also flushes and closes this stream.
        PrintStream os = new PrintStream(iRequest.getOutput());

//_______________________________________________________________________________________________________________
//
//      SET User specific theme 

        String css_url = CATServletManager.getURI(iSession, "css")+"/"+CATTheme.getThemeName(iSession);

        // A non-null proxy URL property marks a proxied session; the stylesheet link is then
        // passed through convertURL, and the whole body is converted later.
        String wsrpLink="";
        boolean isWSRP = false;
        if(iSession.getProperty("CATJDialogProxy.URL") != null) {
             isWSRP = true;
             System.out.println("WSRP code");            
            wsrpLink = CATHTMLUtilities.convertURL("<link rel='stylesheet' type='text/css' href='"+css_url+"'>");
        }
        else
            System.out.println("non-WSRP code");
      
//_______________________________________________________________________________________________________________

        
            try {
                // Must run before any getOSfolder call, because that method reads the thread-local
                // value set here.
                setOS(renderer.getBrowser().getUserAgent());
            }
            catch (UnknownOSException lE) {
                // Error page: stylesheet, error icon and message, then the method returns without
                // building an action.
                os.println("<html>");
                os.println("<link rel='stylesheet' type='text/css' href='"+css_url+"'>");
                os.println("<body>");
				os.println("<table border=0>");
				os.println("<tr>");
				os.println("<td>");
				os.println("<img border=0 src='"+renderer.getIconURI("I_Msg_Error_Big.gif")+"'>");
				os.println("</td>");
				os.println("<td>");
				os.println("<h2>Your Operating System is not supported.</h2>");
				os.println("</td>");
                os.println("</tr>");
                os.println("</table>");
                os.println("</body>");
                os.println("</html>");
                os.flush();
                os.close(); 
                
                return;
            }

        
        //Create viewer and action
        String action = "";

        
        // The action comes from one of three sources: the viewer's explicit action, its first 3D
        // descriptor, or its first 2D descriptor. Otherwise a logo page is written instead.
        CATViewerAction va = cur_viewer.getAction();
        if (va != null) {

            String docs[] = va.getDocuments();
            // Stays null when there are no documents, which skips the Load block below.
            String docs_escaped[] = null;
            if (docs.length > 0) { 
                docs_escaped = new String[docs.length];
                for (int index=0; index<docs.length; index++) {
                    StringBuffer buf = new  StringBuffer();
                    // Each '&' becomes "&amp;amp;" so that after two levels of entity decoding a
                    // single '&' remains; for example "a&b" is sent as "a&amp;amp;b". Quotes are
                    // escaped the same way, so they cannot end the JavaScript string or the
                    // single-quoted attribute around the action. No other character is escaped.
                    for (int i=0; i<docs[index].length(); i++) {
                        // For example "a&b" ends up as "a&amp;amp;b".
                        char c = docs[index].charAt(i);
                        if (c == '&')
                            buf.append("&amp;amp;");
                        else if (c == '"')
                            buf.append("&amp;quot;");
                        else if (c == '\'')
                            buf.append("&amp;apos;");
                        else
                            buf.append(c);
                    }
                    docs_escaped[index] = buf.toString();
                }
            }
                
            // Type 0 creates a 3D viewer, type 1 a 2D viewer, and any other type activates an
            // existing viewer by ID. Each \\\" in the Java source is written out as \" because the
            // action is later placed inside a double-quoted JavaScript string.
            if (va.getType() == 0) {
                action = "<Action target=\\\"ENOVWebViewerManagerCmd\\\" archive=\\\"ENOVIAWebViewerManager\\\" global=\\\"yes\\\"><Create>"+"3D"+"</Create></Action>";
            } else {
            if (va.getType() == 1) {
                action = "<Action target=\\\"ENOVWebViewerManagerCmd\\\" archive=\\\"ENOVIAWebViewerManager\\\" global=\\\"yes\\\"><Create>"+"2D"+"</Create></Action>";
            } else {
                action = "<Action target=\\\"ENOVWebViewerManagerCmd\\\" archive=\\\"ENOVIAWebViewerManager\\\" global=\\\"yes\\\"><Activate>"+va.getViewerID()+"</Activate></Action>";
            }
            }

            // Load ids are array indexes; two documents give <Load id="0"> and <Load id="1">
            // inside one Action with id 2.
            if (docs_escaped != null && docs_escaped.length > 0) {
                action += "<Action id=\\\"2\\\" target=\\\"ENOVWebScriptableViewer\\\" archive=\\\"\\\">";
                for (int index=0; index<docs_escaped.length; index++) {
                    action += "<Load id=\\\""+index+"\\\">"+docs_escaped[index]+"</Load>";
                }
                action += "</Action>";
            }

           // Scripts are appended raw, after the create or activate action and any Load block.
           String scripts[] = va.getScripts();
           if(scripts != null){
                for (int i=0; i<scripts.length ;i++) {
                    action +=scripts[i];
                }
           }

        } else if (( (cur_viewer.getViewerType() == 1) ||
                     (cur_viewer instanceof CAT3DViewer) ) &&
                     cur_viewer.isReadyFor3D() ) {

            // Only the first descriptor's viewer ID is used. A null array leaves action empty, and
            // the viewer page is still written.
            CATViewerDescriptor desc[] = cur_viewer.getDescriptors3D();
            if (desc != null) {
                action="<Action id=\\\"1\\\" target=\\\"ENOVWebViewerManagerCmd\\\" archive=\\\"ENOVIAWebViewerManager\\\" global=\\\"yes\\\"><Activate>"+desc[0].getViewerID()+"</Activate></Action>";
            } else {
                System.out.println("!!! 3D desc null");        
            }
            
        } else if (( (cur_viewer.getViewerType() == 2) ||
                     (cur_viewer instanceof CAT2DViewer) ) &&
                     cur_viewer.isReadyFor2D() ) {

            CATViewerDescriptor desc[] = cur_viewer.getDescriptors2D();
            if (desc != null) {
                action="<Action id=\\\"1\\\" target=\\\"ENOVWebViewerManagerCmd\\\" archive=\\\"ENOVIAWebViewerManager\\\" global=\\\"yes\\\"><Activate>"+desc[0].getViewerID()+"</Activate></Action>";
            } else {
                System.out.println("!!! 2D desc null");        
            }
            
        } else {
            // Fallback when there is no action and the viewer is not ready for 3D or 2D: a logo
            // page with no applet.
            os.println("<html>");
			if (!isWSRP) {					
				os.println("<link rel='stylesheet' type='text/css' href='"+css_url+"'>");
			}
			else {				
				os.println(wsrpLink);
			}
                os.println("<body style=\"margin:0\">");
                os.println("<table style='background: #FFFFFF;' width='100%' height='100%'><tr><td align=center><img border=0 src='"+renderer.getIconURI("CATJDialogViewerLogo.jpg")+"'></td></tr></table>");
                os.println("</body>");
                os.println("</html>");
                os.flush();
                os.close();
                
                return;
        }

        // Type 1 selects the object-with-PARAM form built through viewerDefinition; any other type
        // selects the embed form written by document.writeln.
        int browser_type = renderer.getBrowser().getType();
        
        
 


		// The trailing "/" lets paths such as "multios/..." be appended directly.
		String resourceServer = CATServletManager.getURI(dialog.getSession(), "file");
		resourceServer += "/";
		
        String serverURL = CATServletManager.getURI(dialog.getSession(), "");
        // Removes a single trailing slash; for example "/app/" becomes "/app".
        if (serverURL.charAt(serverURL.length() - 1) == '/') {
            serverURL = serverURL.substring(0, serverURL.length()-1);
        }
        
		System.out.println("$$$ resourceServer : ["+resourceServer+"]");		
		System.out.println("$$$ serverURL : ["+serverURL+"]");
		

        
		// Add (or prepend) info to the property Hashtable
        String oldScript = (String) properties.get("ENOVIAWebScript");
        // Prepending makes the new action run before any script the caller had already stored.
        if (oldScript != null) {
            properties.put("ENOVIAWebScript", action + oldScript);
        }
        else {
            properties.put("ENOVIAWebScript", action);
        }
        // Values the caller had already put in the table are kept; only missing entries get
        // defaults.
        if (properties.get("ENOVIAWebServerURL") == null) {
            properties.put("ENOVIAWebServerURL", serverURL);
        }
        
        if (properties.get("ENOVIAWebServerArchive") == null) {
            // For example resourceServer "R/" on Windows gives "R/multios/intel_a/".
            properties.put("ENOVIAWebServerArchive", resourceServer + "multios/"+getOSfolder()+"/");
        }
        if (properties.get("ENOVIAWebVersion") == null) {
        	properties.put("ENOVIAWebVersion", resourceServer + "multios/"+getOSfolder()+"/ENOVIAWebViewerVersion.txt");
        }
        if (properties.get("ENOVIAWebViewerID") == null) {
            properties.put("ENOVIAWebViewerID", cur_viewer.getUUID());
        }

        String suffixConfigFile = "";
        
        // The suffix is "Advanced" when the license check passes and empty otherwise.
        if ( isAdvancedLicenseAuthorized(iSession) ) {
        	suffixConfigFile = "Advanced";
        }
                
        String xmlConfigurationFileName = (String)properties.get("ENOVIAWebViewerToolbars");        
        
        // With no name given, the default modular file is used, with the suffix added. A name
        // ending in ".xml" gets the suffix inserted before the extension; for example "Tools.xml"
        // becomes "ToolsAdvanced.xml" when licensed. A name without ".xml" is left as given.
        if ( xmlConfigurationFileName == null) {
        	properties.put("ENOVIAWebViewerToolbars", "./multios/ENOVIAWebViewerConfig/ENOVIAWebToolbarsModular"+suffixConfigFile+".xml");
        }
        else if (xmlConfigurationFileName.endsWith(".xml")) {
        	xmlConfigurationFileName = xmlConfigurationFileName.substring(0, xmlConfigurationFileName.length() - 4);
            properties.put("ENOVIAWebViewerToolbars", xmlConfigurationFileName+suffixConfigFile+".xml");
        }
        
        // the html content
        //-----------------Start HMTL PAGE ------------------

        os.println("<html>");
        // The head is empty; the stylesheet link is written after it.
        os.println("<head>");
        
       
			 
  
			os.println("</head>");
			
			if (!isWSRP) {					
				os.println("<link rel='stylesheet' type='text/css' href='"+css_url+"'>");
			}
			else {				
				os.println(CATHTMLUtilities.convertURL("<link rel='stylesheet' type='text/css' href='"+css_url+"'>"));								
			}	
		 
	        // The non-proxied branch writes the body straight to the stream. The proxied branch
	        // builds the same body in a buffer and passes it through convertURL in one call.
	        if(!isWSRP){    //non-WSRP        
	        	System.out.println("non-WSRP code");
	            // The object form stores an attribute fragment in the JavaScript variable
	            // viewerDefinition; the fragment begins with the id attribute, not with a tag
	            // name, and is followed by the external viewer script.
	            if (browser_type == 1) {
	                
	                os.println("<body style=\"margin:0\">");
	                os.println("<script language=Javascript>\n");
	                StringBuffer sb = new StringBuffer();
	                // The 100% height attribute is left out when the dialog's session has a proxy
	                // URL.
	                if (dialog.getSession().getProperty("CATJDialogProxy.URL") == null) {
	                    sb.append(" id='" + frameContent + "' classid='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93' width='100%' height='100%' codebase='http://java.sun.com/update/1.5.0/jinstall-1_5_0_07-windows-i586.cab'"+ ">");
	                }else{
	                    sb.append(" id='" + frameContent + "' classid='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93' width='100%' codebase='http://java.sun.com/update/1.5.0/jinstall-1_5_0_07-windows-i586.cab'"+ ">");
	                }
	                sb.append("<PARAM NAME=CODE VALUE='com/lanvebex/enovwebviewer/ENOVWebApplet.class'>");
	                sb.append("<PARAM NAME=CODEBASE VALUE='" + resourceServer + "'>");
	                sb.append("<PARAM NAME=ARCHIVE VALUE='" + resourceServer + "multios/"+getOSfolder()+"/jar/ENOVIAWebViewer.jar'" + ">");
	                sb.append("<PARAM NAME='type' VALUE='application/x-java-applet;version=1.5'>");
	                sb.append("<PARAM NAME='ENOVIAWebProperties' VALUE='<?xml version=\\\"1.0\\\"?>");
	                sb.append("<ENOVIAWebProperties>");
	                // Hashtable enumeration order is unspecified, so the order of the property
	                // elements can vary; each key becomes an XML element wrapping its value.
	                Enumeration properties_enum = properties.keys();
	                while (properties_enum.hasMoreElements()) {
	                    String key = (String) properties_enum.nextElement();
	                    String value = (String) properties.get(key);
	                    
	                    if (value != null) {
	                        sb.append("<" + key + ">"+ value + "</" + key + ">");
	                    }
	                }
	                sb.append("</ENOVIAWebProperties>");
	                sb.append("'>");

	                System.out.println(sb);
	                StringBuffer sbProps= new StringBuffer();
	                // CR and LF become the two-character escapes \r and \n, so the fragment fits
	                // on one line of the JavaScript string literal; no other character is changed
	                // here.
	                for (int i=0; i<sb.length(); i++) {
	                    char c = sb.charAt(i);
	                    if (c == '\r')
	                        sbProps.append("\\r");
	                    else if (c == '\n') 
	                        sbProps.append("\\n");
	                    else
	                        sbProps.append(c);
	                }
	                // The \" sequences inside the action close nothing here, because JavaScript
	                // reads them as literal quotes.
	                os.println("var viewerDefinition = \"" + sbProps.toString() + "\";");
	                os.println("</script>");
	                
	                //Add a way to create Embed
	                os.println("<script src=\""+resourceServer+"multios/ENOVIAWebViewer.js\"></script>");

	                
	            } else {
	                
	                os.println("<body style=\"margin:0\">");
	                os.println("<script language=Javascript>\n");
	                // Each attribute of the embed tag is written by its own document.writeln call;
	                // the property XML is a single-quoted attribute value.
	                os.println("document.writeln(\"<embed mayscript type='application/x-java-applet;version=1.5' id='" + frameContent + "' width='100%' height='100%'\");");
	                os.println("document.writeln(\"archive='" + resourceServer + "multios/"+getOSfolder()+"/jar/ENOVIAWebViewer.jar'\");");
	                os.println("document.writeln(\"codebase='" + resourceServer + "'\");");
	                os.println("document.writeln(\"code='com/lanvebex/enovwebviewer/ENOVWebApplet.class'\");");
	                os.println("document.writeln(\"ENOVIAWebProperties='<?xml version=\\\"1.0\\\"?>\");");
	                os.println("document.writeln(\"    <ENOVIAWebProperties>\");");
	                // Same key-to-element expansion as the object form, with one writeln per
	                // property.
	                Enumeration properties_enum = properties.keys();
	                while (properties_enum.hasMoreElements()) {
	                    String key = (String) properties_enum.nextElement();
	                    String value = (String) properties.get(key);
	                    
	                    if (value != null) {
	                        os.println("document.writeln(\"<" + key + ">"+ value + "</" + key + ">\");");
	                    }
	                }
	                os.println("document.writeln(\"    </ENOVIAWebProperties>'\");");
	                os.println("document.writeln(\"</embed>\");");
	                os.println("</script>");	                
	                
	                System.out.println(os);
	                
	            }
	            //-----------------End of HTML page ------------------

	            os.println("</body>");
	            os.println("</html>");
		        // Flushing first makes sure the buffered page reaches the request output before
		        // the stream is closed.
		        os.flush(); 
		        os.close(); 
	            
	        } else{            //WSRP
	            System.out.println("WSRP code");
	            // Only the body onward is buffered; the html, head and stylesheet lines were
	            // already written straight to the stream above.
	            StringBuffer sb = new StringBuffer();
	                            
	            // Mirrors the non-proxied object form, with the attribute fragment collected in
	            // sb_sub and then escaped into sb.
	            if (browser_type == 1) {
	                
	                sb.append("<body style=\"margin:0\">");
	                sb.append("<script language=Javascript>\n");
	                StringBuffer sb_sub = new StringBuffer();
	                if (dialog.getSession().getProperty("CATJDialogProxy.URL") == null) {
	                    sb_sub.append(" id='" + frameContent + "' classid='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93' width='100%' height='100%' codebase='http://java.sun.com/update/1.5.0/jinstall-1_5_0_07-windows-i586.cab'"+ ">");
	                }else{
	                    sb_sub.append(" id='" + frameContent + "' classid='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93' width='100%' codebase='http://java.sun.com/update/1.5.0/jinstall-1_5_0_07-windows-i586.cab'"+ ">");
	                }
	                sb_sub.append("<PARAM NAME=CODE VALUE='com/lanvebex/enovwebviewer/ENOVWebApplet.class'>");
	                sb_sub.append("<PARAM NAME=CODEBASE VALUE='" + resourceServer + "'>");
	                sb_sub.append("<PARAM NAME=ARCHIVE VALUE='" + resourceServer + "multios/"+getOSfolder()+"/jar/ENOVIAWebViewer.jar'" + ">");
	                sb_sub.append("<PARAM NAME='type' VALUE='application/x-java-applet;version=1.5'>");
	                sb_sub.append("<PARAM NAME='ENOVIAWebProperties' VALUE='<?xml version=\\\"1.0\\\"?>");
	                sb_sub.append("<ENOVIAWebProperties>");
	                Enumeration properties_enum = properties.keys();
	                while (properties_enum.hasMoreElements()) {
	                    String key = (String) properties_enum.nextElement();
	                    String value = (String) properties.get(key);
	                    
	                    if (value != null) {
	                        sb_sub.append("<" + key + ">"+ value + "</" + key + ">");
	                    }
	                }
	                sb_sub.append("</ENOVIAWebProperties>");
	                sb_sub.append("'>");
	                
	                System.out.println(sb_sub);
	                StringBuffer sbProps= new StringBuffer();
	                // Same CR and LF escaping as the non-proxied branch, applied to sb_sub before
	                // it is placed in viewerDefinition.
	                for (int i=0; i<sb_sub.length(); i++) {
	                    char c = sb_sub.charAt(i);
	                    if (c == '\r')
	                        sbProps.append("\\r");
	                    else if (c == '\n') 
	                        sbProps.append("\\n");
	                    else
	                        sbProps.append(c);
	                }
	                sb.append("var viewerDefinition = \"");
	                sb.append(sbProps);
	                sb.append("\";");
	                sb.append("</script>");
	                
	                //Add a way to create Embed
	                sb.append("<script src=\""+resourceServer+"multios/ENOVIAWebViewer.js\"></script>");

	                
	            } else {
	                
	                // Mirrors the non-proxied embed form, appending to the buffer instead of
	                // printing.
	                sb.append("<body style=\"margin:0\">");
	                sb.append("<script language=Javascript>\n");
	                sb.append("document.writeln(\"<embed mayscript type='application/x-java-applet;version=1.5' id='" + frameContent + "' width='100%' height='100%'\");");
	                sb.append("document.writeln(\"archive='" + resourceServer + "multios/"+getOSfolder()+"/jar/ENOVIAWebViewer.jar'\");");
	                sb.append("document.writeln(\"codebase='" + resourceServer + "'\");");
	                sb.append("document.writeln(\"code='com/lanvebex/enovwebviewer/ENOVWebApplet.class'\");");
	                sb.append("document.writeln(\"ENOVIAWebProperties='<?xml version=\\\"1.0\\\"?>\");");
	                sb.append("document.writeln(\"    <ENOVIAWebProperties>\");");
	                Enumeration properties_enum = properties.keys();
	                while (properties_enum.hasMoreElements()) {
	                    String key = (String) properties_enum.nextElement();
	                    String value = (String) properties.get(key);
	                    
	                    if (value != null) {
	                        sb.append("document.writeln(\"<" + key + ">"+ value + "</" + key + ">\");");
	                    }
	                }
	                sb.append("document.writeln(\"    </ENOVIAWebProperties>'\");");
	                sb.append("document.writeln(\"</embed>\");");
	                sb.append("</script>");
	                
	                System.out.println(sb);

	                
	            }
	            sb.append("</body>");
	            sb.append("</html>");
	            // convertURL is applied once to the whole buffered body, so every URL written into
	            // it goes through the same conversion.
	            os.println(CATHTMLUtilities.convertURL(sb.toString()));
	            os.flush(); 
	            os.close(); 

	        }
 
    }
	
	/**
	 * Checked exception, thrown only by setOS when no known OS substring matches; it holds a
	 * reference to the servlet that threw it.
	 */
	public static class UnknownOSException extends Exception {
		private final ENOVWebViewerServlet servlet;
		
		public UnknownOSException(final ENOVWebViewerServlet pServlet) {
		    servlet = pServlet;
		}
	}
}
