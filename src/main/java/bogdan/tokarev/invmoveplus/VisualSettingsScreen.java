/*
 * Settings screen with three buttons for mode, camera activation and button visibility, each
 * writing through InvMovePlusClient's setters, above a drawn inventory mockup. A red square on the
 * mockup previews the in-container mode button; dragging it with the left button snaps it to the
 * 10-pixel grid and saves the offset. Changing the mode bursts sparks that are moved and drawn on
 * each rendered frame.
 */
package bogdan.tokarev.invmoveplus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class VisualSettingsScreen extends Screen {
    /**
     * Short-lived particle holding position, velocity and remaining frames, starting at 25.
     */
    private static class Spark {
        double x,y,vx,vy;int life=25;
        Spark(double x,double y,double vx,double vy){this.x=x;this.y=y;this.vx=vx;this.vy=vy;}
    }
    private final Screen previous;
    private final List<Spark> sparks=new ArrayList<>();
    private final Random random=new Random();
    private int left,top;
    private boolean dragging;
    private Button modeButton;
    private Button cameraButton;
    private Button visibilityButton;

    public VisualSettingsScreen(Screen previous){
        super(Component.literal("InvMove_Plus settings"));
        this.previous=previous;
    }

    @Override protected void init(){
        left=width/2-88;
        // The panel top is at least 74 scaled pixels, even on short screens.
        top=Math.max(74,height/2-46);
        modeButton=addRenderableWidget(Button.builder(Component.literal("Mode "+InvMovePlusClient.mode()),b->{
            InvMovePlusClient.setMode((InvMovePlusClient.mode()%3)+1);
            b.setMessage(Component.literal("Mode "+InvMovePlusClient.mode()));
            // Spawns 25 sparks at the button center with random directions and speeds from 0.7 to
            // 2.9.
            for(int i=0;i<25;i++){
                double a=random.nextDouble()*Math.PI*2.0;
                double s=0.7+random.nextDouble()*2.2;
                sparks.add(new Spark(b.getX()+b.getWidth()/2,b.getY()+b.getHeight()/2,Math.cos(a)*s,Math.sin(a)*s));
            }
        }).bounds(width/2-112,22,75,20).build());
        cameraButton=addRenderableWidget(Button.builder(Component.literal(cameraLabel()),b->{
            // Switches only between 6 (press) and 0 (hold).
            InvMovePlusClient.setActivation(InvMovePlusClient.activation()==6?0:6);
            b.setMessage(Component.literal(cameraLabel()));
        }).bounds(width/2-32,22,126,20).build());
        visibilityButton=addRenderableWidget(Button.builder(Component.literal(visibilityLabel()),b->{
            InvMovePlusClient.setVisible(!InvMovePlusClient.visible());
            b.setMessage(Component.literal(visibilityLabel()));
        }).bounds(width/2+99,22,76,20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"),b->onClose()).bounds(width/2-45,top+178,90,20).build());
    }

    private String cameraLabel(){
        return InvMovePlusClient.activation()==6?"Camera: press":"Camera: hold";
    }

    private String visibilityLabel(){
        return InvMovePlusClient.visible()?"Button: shown":"Button: hidden";
    }

    /**
     * The preview position uses the same 10-pixel step as the in-container button.
     */
    private int bx(){return left+77+InvMovePlusClient.gridX()*10;}
    private int by(){return top+52+InvMovePlusClient.gridY()*10;}

    /**
     * Inverse of bx and by: rounds to the nearest grid cell and limits it to -7..8 across and
     * -5..10 down before saving. Example: x at left+97 gives (97-77)/10=2.
     */
    private void move(int x,int y){
        int gx=Math.round((x-left-77)/10.0f);
        int gy=Math.round((y-top-52)/10.0f);
        InvMovePlusClient.setGrid(Math.max(-7,Math.min(8,gx)),Math.max(-5,Math.min(10,gy)));
    }

    @Override public boolean mouseClicked(MouseButtonEvent e,boolean doubled){
        // Grabs the preview with the left button when the click lands within 2 pixels of its
        // 10-pixel square; consuming the click keeps it from reaching the widgets.
        if(e.button()==0&&e.x()>=bx()-2&&e.x()<=bx()+12&&e.y()>=by()-2&&e.y()<=by()+12){
            dragging=true;
            return true;
        }
        return super.mouseClicked(e,doubled);
    }

    @Override public boolean mouseDragged(MouseButtonEvent e,double dx,double dy){
        if(dragging&&e.button()==0){
            // Subtracting 5 centers the square on the cursor: a cursor at left+102 snaps to cell
            // 2, spanning left+97 to left+107.
            move((int)e.x()-5,(int)e.y()-5);
            return true;
        }
        return super.mouseDragged(e,dx,dy);
    }

    @Override public boolean mouseReleased(MouseButtonEvent e){
        if(dragging){
            // The release point is applied once more so the final position matches where the mouse
            // was let go.
            move((int)e.x()-5,(int)e.y()-5);
            dragging=false;
            return true;
        }
        return super.mouseReleased(e);
    }

    @Override public void onClose(){
        // Go back to the previous screen, or close entirely if it was a container screen.
        minecraft.gui.setScreen(previous instanceof AbstractContainerScreen ? null : previous);
    }

    /**
     * Not a pause screen, so the game keeps running while it is open.
     */
    @Override public boolean isPauseScreen(){return false;}

    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float dt){
        g.fill(0,0,width,height,0xE9132031);
        g.centeredText(font,"InvMove_Plus 0.4   |   Jane_Doe",width/2,6,0xFFD8ECFF);
        int mode=InvMovePlusClient.mode();
        g.centeredText(font,mode==1?"1: Classic - vanilla menu blocks movement":mode==2?"2: Move and jump while using containers":"3: Move, jump and rotate while using containers",width/2,48,0xFFB8DFE8);
        g.centeredText(font,"Press: tap Alt or middle to toggle  |  Hold: only while held",width/2,60,0xFFC2CDD9);
        g.centeredText(font,"Drag the red button to position it on the 10 px grid",width/2,top-15,0xFFFFC6BD);
        g.fill(left-3,top-3,left+179,top+169,0xFF091522);
        g.fill(left,top,left+176,top+166,0xFF45556A);
        g.fill(left+6,top+6,left+82,top+79,0xFF293C50);
        // Mockup slots: three rows of nine, a hotbar row, a 2 by 2 grid and one extra slot
        // labelled offhand.
        for(int row=0;row<3;row++)for(int col=0;col<9;col++)slot(g,left+7+col*18,top+84+row*18);
        for(int col=0;col<9;col++)slot(g,left+7+col*18,top+142);
        for(int row=0;row<2;row++)for(int col=0;col<2;col++)slot(g,left+98+col*18,top+18+row*18);
        slot(g,left+77,top+62);
        g.text(font,"OFFHAND",left+5,top+71,0xFFBEE0F2,false);
        // Red frame and dark fill of the preview square, labelled with the current mode.
        g.fill(bx()-1,by()-1,bx()+11,by()+11,0xFFFF746D);
        g.fill(bx(),by(),bx()+10,by()+10,0xFF24374D);
        g.centeredText(font,Integer.toString(mode),bx()+5,by()+1,0xFFFFFFFF);
        // Iterates backwards so removing a spark by index does not skip the next one; each frame
        // moves it, adds 0.05 downward speed and drops it after 25 frames.
        for(int i=sparks.size()-1;i>=0;i--){
            Spark p=sparks.get(i);
            p.x+=p.vx;p.y+=p.vy;p.vy+=0.05;p.life--;
            // Alternating colors on even and odd frames make the spark flicker.
            g.fill((int)p.x,(int)p.y,(int)p.x+2,(int)p.y+2,p.life%2==0?0xFFFF997D:0xFFFFDEB0);
            if(p.life<=0)sparks.remove(i);
        }
        // Widgets are drawn last, on top of the mockup and sparks.
        super.extractRenderState(g,mx,my,dt);
    }

    /**
     * Draws a 16-pixel slot as a light frame around a dark inner square.
     */
    private static void slot(GuiGraphicsExtractor g,int x,int y){
        g.fill(x,y,x+16,y+16,0xFF7992A7);
        g.fill(x+1,y+1,x+15,y+15,0xFF192839);
    }
}
