package jp.ralnovio.sinaburocast.common;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A <code>ToStringBuilder</code> which prints class name as simple name.
 */
public class ToStringBuilderEx extends ToStringBuilder {
	
	/** 
	 * static simple toString
	 * 
	 * Sets the default style (short class name, no identity hash code)
	 * once at static initializing.
	 * 
	 */
	static {
	    final StandardToStringStyle defaultStyle = new StandardToStringStyle();
	    // Every builder in the JVM that uses the default style loses the @hash part of its output,
	    // for example Test[id=1] instead of jp...Test@1a2b[id=1].
	    defaultStyle.setUseIdentityHashCode(false);
	    defaultStyle.setUseShortClassName(true);
	    // setDefaultStyle is a static setting on ToStringBuilder, so after this class loads it
	    // also affects plain ToStringBuilder calls that use the default style.
	    ToStringBuilderEx.setDefaultStyle(defaultStyle);
	}
	
	/**
	 * default construct
	 * @param anObject
	 */
	public ToStringBuilderEx(Object anObject) {
		super(anObject);
	}

	/**
	 * construct with style
	 * @param anObject
	 * @param style
	 */
	public ToStringBuilderEx(Object anObject, ToStringStyle style) {
		super(anObject, style);
	}

	/**
	 * construct with style and buffer
	 * @param anObject
	 * @param style
	 * @param buffer
	 */
	public ToStringBuilderEx(Object anObject, ToStringStyle style,
			StringBuffer buffer) {
		super(anObject, style, buffer);
	}
}
