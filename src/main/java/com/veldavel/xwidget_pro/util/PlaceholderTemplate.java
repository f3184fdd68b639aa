/*
 * Expands placeholders in a template string: text between a prefix and a suffix, ${ and } by
 * default, is replaced with what the PlaceholderResolver returns for it, and placeholders with no
 * resolver or a null value stay as written.
 */
package com.veldavel.xwidget_pro.util;

/**
 * ${key} :  The value between ${ and } will be translated as PlaceholderResolver.resolve(key)
 */
public class PlaceholderTemplate {
	private PlaceholderResolver resolver;
	private String template;
	
	
	public PlaceholderTemplate(String template,PlaceholderResolver resolver){
		this.resolver=resolver;
		this.template=template;
	}
	
	public static String renderTemplate(String template,PlaceholderResolver resolver){
		return new PlaceholderTemplate(template,resolver).renderDefault();
	}
	
	public String renderDefault(){
		return renderDelimited("${", "}");
	}
	
	public String renderDelimited(String prefix,String suffix){
		StringBuffer result=new StringBuffer();
		if(resolver!=null){
			resolver.beginRender(template);
		}
		// State 0 copies text while matching the prefix; state 1 collects a variable name until
		// the suffix is complete.
		int state=0;//0:to find prefix
		StringBuffer currentVar=null;
		int suffixScan=0;
		int prefixScan=0;
		for(int i=0;i<template.length();i++){
			char c=template.charAt(i);
			if(state==0){//find prefix
				result.append(c);
				if(c==prefix.charAt(prefixScan)){
					prefixScan++;
					if(prefixScan==prefix.length()){
						state=1;
						prefixScan=0;
						currentVar=new StringBuffer();
					}
				}else{
					// On a mismatch the match restarts and counts this character if it begins a
					// new prefix, so "$${" still opens a placeholder.
					prefixScan=(c==prefix.charAt(0))?1:0;
				}
			}else if (state==1){
				currentVar.append(c);
				if(c==suffix.charAt(suffixScan)){
					suffixScan++;
					if(suffixScan==suffix.length()){
						currentVar.delete(currentVar.length()-suffix.length(),currentVar.length());
						String var=currentVar.toString();
						String value=null;
						if(resolver!=null){
							value=resolver.resolve(var);
						}
						if(value==null){
							// An unresolved name is written back with its suffix after the prefix
							// that is already in the result.
							result.append(currentVar+suffix);
						}else{
							// The prefix was already copied, so it is cut off the end and the
							// value put in its place: "Hi ${name}!" with name resolving to Bob
							// gives "Hi Bob!".
							result.replace(result.length()-prefix.length(), result.length(), value);
						}
						state=0;
						suffixScan=0;
					}
				}
			}
		}
		// An unclosed placeholder keeps its text after the prefix, so no template characters are
		// lost.
		if(state==1){
			result.append(currentVar);
		}
		String rs=result.toString();
		if(resolver!=null){
			resolver.endRender(rs);
		}
		return rs;
	}
}
