/*
 * Draws a 9-pixel square button with a one-pixel frame and a centered label; frame and fill colors
 * switch while hovered or focused.
 */
package bogdan.tokarev.invmoveplus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class ModeButton extends Button {
    public ModeButton(int x,int y,String label,OnPress press){
        super(x,y,9,9,Component.literal(label),press,DEFAULT_NARRATION);
    }
    @Override protected void extractContents(GuiGraphicsExtractor g,int mx,int my,float dt){
        // Hidden buttons draw nothing at all.
        if(!visible){
            return;
        }
        int x=getX();
        int y=getY();
        g.fill(x,y,x+9,y+9,isHoveredOrFocused()?0xFFEBCBA0:0xFF8F9499);
        g.fill(x+1,y+1,x+8,y+8,isHoveredOrFocused()?0xFF40536B:0xFF303945);
        g.centeredText(Minecraft.getInstance().font,getMessage(),x+4,y+1,0xFFF7F1DF);
    }
}
