/*
 * Holds the icons, keyed by the token text that TextImgEditView matches, and gives each drawable
 * its bounds when it is stored.
 */
package com.jalnebex.gui.common.textimg;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示图片的文本模型，用于自动转换文本使用
 * 
 */
public class TextImgModel {

	/**
	 * A value of -1 means the drawable's intrinsic size is used. A size set later applies only to
	 * icons added afterwards, because bounds are set when each icon is stored.
	 */
	private int iconWidth = -1;

	private int iconHeight = -1;

	private Map<String, Drawable> imgMap = new HashMap<String, Drawable>();

	public TextImgModel() {
		
	}

	public TextImgModel(Map<String, Drawable> imgMap) {
		this();
		addIcons(imgMap);
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}
	
	public Map<String, Drawable> getAll() {
		return imgMap;
	}

	public void setIcons(Map<String, Drawable> icons) {
		// The given map itself becomes the store, so later changes to it show here. addIcons
		// instead copies the entries into the current map.
		this.imgMap = icons;
		for (Drawable d : icons.values()) {
			d.setBounds(0, 0, (iconWidth == -1 ? d .getIntrinsicWidth() : iconWidth),
							(iconHeight == -1 ? d .getIntrinsicHeight() : iconHeight));
		}
	}
	
	public void addIcons(Map<String, Drawable> icons) {
		for (Drawable d : icons.values()) {
			d.setBounds(0, 0, (iconWidth == -1 ? d .getIntrinsicWidth() : iconWidth),
							(iconHeight == -1 ? d .getIntrinsicHeight() : iconHeight));
		}
		this.imgMap.putAll(icons);
	}
	
	public void putIcon(String iconKey, Drawable iconValue) {
		iconValue.setBounds(0, 0, (iconWidth == -1 ? iconValue .getIntrinsicWidth() : iconWidth),
										(iconHeight == -1 ? iconValue .getIntrinsicHeight() : iconHeight));
		this.imgMap.put(iconKey, iconValue);
	}
	
	public Drawable getIcon(String iconKey) {
		// Returns null for an unknown key.
		return this.imgMap.containsKey(iconKey) ? this.imgMap.get(iconKey) : null;
	}
	
	public boolean containsIcon(String iconKey) {
		return this.imgMap.containsKey(iconKey);
	}
	
}
