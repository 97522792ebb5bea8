/*
 * Parses XML with the platform DOM parser and reads attributes and element text out of the result.
 * The constructor builds a single DocumentBuilder with external general and parameter entities
 * switched off where the parser allows it. Each load method funnels into LoadXmlFromInputStream,
 * which sets mDoc and, only on success, mRootElement. The lookup helpers then work on any element
 * passed in, or on mRootElement, so the root variants need a successful load first.
 */
package Renbenix.Android.Photo360.Tools;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TDomXmlControl {
	
	private DocumentBuilderFactory mDocBuilderFactory=null;
	private DocumentBuilder mDocBuilder=null;
	private Document mDoc=null;
	public Element mRootElement=null;
	
	public TDomXmlControl()	{
		mDocBuilderFactory=DocumentBuilderFactory.newInstance();
		// keep external entities out of parsed documents where the parser supports these features
		try {
			mDocBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mDocBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		try {
			// If this throws, mDocBuilder stays null and every later load has no parser to use.
			mDocBuilder=mDocBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
	}
	
    public boolean LoadXmlFromInputStream(InputStream inStream){
		boolean ifLoad=false;
        InputSource myInputSource=new InputSource(inStream);
        try {
        	// Any parse or read error is caught here and turns into a false return.
        	mDoc=mDocBuilder.parse(myInputSource);
		} catch (SAXException e) {
			mDoc=null;
			e.printStackTrace();
		} catch (IOException e) {
			mDoc=null;
			e.printStackTrace();
		}
		
		
		// mRootElement is only replaced on success, so after a failed load it still points at the
		// root of the last document that did load.
		if(mDoc!=null){
			mRootElement=mDoc.getDocumentElement();
			ifLoad=true;
		}
		return ifLoad;
	}
    
    public boolean LoadXmlFromString(String xmlInfo) {
		// The bytes come from the platform default charset, and the parser then decodes them
		// itself.
		InputStream inStream = new ByteArrayInputStream(xmlInfo.getBytes());
		return LoadXmlFromInputStream(inStream);
	}
	
	public boolean LoadXmlFromFile(String xmlFile){
		FileInputStream myInputStream = null;
		try{
			myInputStream=new FileInputStream(xmlFile);
		}
		catch(FileNotFoundException e){
			GLog.i(" can not find file : "  + xmlFile);
		}
		// Parsing runs whether or not the file opened, and the stream is closed only after parsing
		// is done.
		boolean ifLoad=LoadXmlFromInputStream(myInputStream);
		try{
			if(myInputStream!=null)
				myInputStream.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		return ifLoad;
	}
	

	public String GetElementParam(Element aElement,String strKey) {
		String strValue = null;
		try {
			// DOM returns an empty string for a missing attribute, while a null element ends up in
			// the catch and gives back null.
			strValue =aElement.getAttribute(strKey);
			GLog.i("XML Param: " + strKey + "=" + strValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strValue;
	}
    
	public String GetParamFromRoot(String strKey) {
		return GetElementParam(mRootElement,strKey);
	}
	
    public Element GetNodeWithName(Element aElement,String NodeName) {

		Element myElement=null;
        // getElementsByTagName searches every descendant in document order, so item(0) is the
        // first match at any depth, or null when there is none.
        NodeList myNodeList=aElement.getElementsByTagName(NodeName);
        if(myNodeList!=null)
	    	myElement=(Element)myNodeList.item(0);
    	
    	return myElement;
    }
    
    public NodeList GetNodeListWithName(Element aElement,String nodeName){
    	return aElement.getElementsByTagName(nodeName);
    	
    }
    
    public NodeList GetNodeListFromRootWithName(String	nodeName){
    	return GetNodeListWithName(mRootElement, nodeName);
    }
    
    public Element GetNodeWithNameFromRoot(String NodeName) {
    	return GetNodeWithName(mRootElement,NodeName);
    }
    
    public String GetNodeValueWithName(Element aElement,String NodeName){
    	String strValue = "";
        try{
    		NodeList myNodeList=null;
    		
            myNodeList=aElement.getElementsByTagName(NodeName);
    		
    		// Returns the text of the first matching element's first child, or "" when nothing
    		// matches, the element has no child, or that child is not a Text node.
    		if(myNodeList.getLength()>0){
    			Element myElement =(Element)myNodeList.item(0);
    			Text t=(Text)myElement.getFirstChild();
    			strValue=t.getNodeValue();
    		}
    		
    	}catch(Exception e){
    		strValue="";
    	}   
    			
        return strValue; 	
    }
}
