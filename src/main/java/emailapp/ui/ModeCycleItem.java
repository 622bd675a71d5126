/*
 * Form item that paints a framed bar with a fixed icon followed by one of three mode icons, and
 * cycles that mode through a single command. create is the only way to build it and sets the state
 * to 1, in which painting happens and the command is offered; states 3 and 4 also offer the
 * command but paint nothing. Each command press advances the mode modulo three and asks the form
 * to repaint, so the next paint picks the new icon.
 */
package emailapp.ui;

import emailapp.store.MailStore;
import emailapp.util.Resources;
import emailapp.resources.Palette;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ModeCycleItem extends BaseItem
{
	private int height;
	private short state;
	private int mode = 0;
	private Image icon;
	private static short modeCount = 3;
	private Command cycleCommand;

	private ModeCycleItem(Form form)
	{
		this.form = form;
	}
	
	public static ModeCycleItem create(Form form)
	{
		ModeCycleItem item = new ModeCycleItem(form);
		item.state = 1;
		item.icon = Resources.getImage(1117968);
		// Ten pixels taller than the first mode icon, leaving room for the 2-pixel outline and the
		// 4-pixel inset fill.
		item.height = Resources.getImage(MailStore.iconBase).getHeight() + 10;
		item.visible = true;
		item.focusable = false;
		item.cycleCommand = form.createCommand(Palette.getText(523));
		return item;
	}
	
	protected final void paint(Graphics g, boolean focused, boolean pressed)
	{
		if (state == 1)
		{
		   	int strokeColor = Form.normalFill;
	    	int fillColor = Form.normalBorder;
	    	int type = MailStore.currentType();
	    	boolean alternateIcons = type == 1 || type == 2 || type == 3;
	    	
	    	if (focused)
	    	{
	    		strokeColor = Form.selectedColor;
	    		fillColor = strokeColor;
	    	}
			g.setColor(fillColor);
			g.drawRect(2, 2, g.getClipWidth() - 4 - 1, height - 4 - 1);
			g.setColor(strokeColor);
			g.fillRect(4, 4, g.getClipWidth() - 8, height - 8);
			g.drawImage(this.icon, 8, 8, Graphics.TOP | Graphics.LEFT);
			// Mode icons are three consecutive images from iconBase; the next three are used when
			// unfocused or when the current type is 1 to 3, so mode 2 unfocused gives iconBase +
			// 5.
			int iconIndex = MailStore.iconBase + mode;
			if (!focused || alternateIcons)
				iconIndex += modeCount;
	    	// Loaded only to read its height, so yPos centres the icon vertically.
	    	Image modeIcon = Resources.getImage(iconIndex);		    	
	    	int xPos = 8 + this.icon.getWidth() + 2;
	    	int yPos = (height - modeIcon.getHeight()) / 2;
			FormItem.drawIcon(g, iconIndex, xPos, yPos, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected final Command getLeftCommand()
	{
		return null;
	}

	protected final Command[] getCommands()
	{
		if (state == 1 || state == 3 || state == 4)
			return new Command[]{cycleCommand};
		return null;
	}

	public final int getHeight()
	{
		return this.height;
	}

	public final int getMinHeight()
	{
		return this.height;
	}

	public final int getPriority()
	{
		return -1;
	}

	protected final void setFocus(boolean focus)
	{
	}
	
	protected final boolean handleCommand(Command cmd)
	{
		boolean processed = false;
		
		if (state == 1 || state == 3 || state == 4)
		{
			if (cmd == cycleCommand)
			{
				// Wraps 2 back to 0.
				mode = (mode + 1) % modeCount;
				form.repaint();
				processed = true;
			}
		}
		return processed;
	}
	
	protected final boolean handleKey(int code)
	{
		return super.handleKey(code);
	}
}
