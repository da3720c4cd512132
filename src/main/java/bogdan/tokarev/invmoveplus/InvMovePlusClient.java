/*
 * Lets the player walk, jump and turn the camera while a container screen is open, and keeps the
 * settings for this in a properties file. A client tick handler copies the physical key state into
 * the game's key bindings and the player's input whenever container movement is active. The same
 * handler flips a camera toggle on fresh Alt or middle-button presses. A per-screen foreground
 * hook calls rotate every frame, turning cursor movement into yaw and pitch while the chosen
 * activation holds. When the button is enabled, screen init adds a small mode button and a hidden
 * close button, whose popup checkPopup runs on each tick. Each setter stores its value and then
 * rewrites the whole file through save.
 */
package bogdan.tokarev.invmoveplus;

import bogdan.tokarev.invmoveplus.mixin.ClientInputAccessor;
import bogdan.tokarev.invmoveplus.mixin.KeyMappingAccessor;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.sdl.SDLScancode;

public final class InvMovePlusClient implements ClientModInitializer {
    /**
     * Movement mode: 1 turns container movement off, 2 allows moving and jumping, 3 also turns the
     * camera; kept in 1 to 3.
     */
    private static int mode=3;
    /**
     * Selects what enables camera turning in rotate: 0 is Alt or middle held, 1 Alt, 2 middle, 5
     * both held; any other value uses the press toggle, which the tick handler flips for 3, 4 and
     * 6.
     */
    private static int cameraActivation=0;
    /**
     * Button offset in 10-pixel steps from its base position, kept in -100 to 100.
     */
    private static int gridX=0;
    private static int gridY=0;
    private static boolean showButton=false;
    /**
     * Previous-tick Alt and middle states, used to detect a fresh press for the toggle.
     */
    private static boolean wasAlt;
    private static boolean wasMiddle;
    /**
     * Camera toggle state; reset to false on any tick where container movement is off or the mode
     * is not 3.
     */
    private static boolean toggled;
    /**
     * Whether the previous tick moved the player, so the key bindings are resynced once when
     * movement stops.
     */
    private static boolean lastMoving;
    /**
     * Cursor position in window pixels from the previous rotate call; only meaningful while
     * cursorReady is true.
     */
    private static double lastX;
    private static double lastY;
    private static boolean cursorReady;
    /**
     * Previous-tick mouse button states for edge detection in checkPopup.
     */
    private static boolean wasRightButton;
    private static boolean wasLeftButton;
    /**
     * Screen that owns the current mode and close buttons; checkPopup only acts while it is still
     * the open screen.
     */
    private static Screen widgetScreen;
    private static Button widgetMode;
    private static Button widgetClose;
    private static final Path CONFIG=FabricLoader.getInstance().getConfigDir().resolve("InvMove_Plus.properties");

    /**
     * Reads an integer property clamped to [min, max]; a missing key or text that is not a number
     * yields fallback. Example: "7" for mode gives 3, "abc" also gives 3.
     */
    private static int bounded(Properties p,String key,int fallback,int min,int max) {
        try {
            return Math.max(min,Math.min(max,Integer.parseInt(p.getProperty(key,Integer.toString(fallback)))));
        } catch(NumberFormatException ex) {
            return fallback;
        }
    }

    private static void load() {
        Properties p=new Properties();
        if(Files.exists(CONFIG)) {
            // A failed read is ignored; keys that were not loaded fall back to the defaults below.
            try(InputStream in=Files.newInputStream(CONFIG)) {
                p.load(in);
            } catch(IOException ignored) {
            }
        }
        mode=bounded(p,"mode",3,1,3);
        cameraActivation=bounded(p,"cameraActivation",0,0,6);
        gridX=bounded(p,"buttonGridX",0,-100,100);
        gridY=bounded(p,"buttonGridY",0,-100,100);
        showButton=Boolean.parseBoolean(p.getProperty("showButton","false"));
        // Configs without the uiDefaultsV041 marker are reset to mode 3, a hidden button and the default position.
        if(!Boolean.parseBoolean(p.getProperty("uiDefaultsV041","false"))) {
            mode=3; showButton=false; gridX=0; gridY=0;
        }
        // Writing back stores the clamped values and the marker, so later loads keep the user's
        // settings as long as this write succeeds.
        save();
    }

    public static int mode(){return mode;}
    public static int activation(){return cameraActivation;}
    public static boolean visible(){return showButton;}
    public static int gridX(){return gridX;}
    public static int gridY(){return gridY;}

    public static void setMode(int value){mode=Math.max(1,Math.min(3,value));save();}
    /**
     * Any value other than 6 becomes 0, so this setter only switches between press toggle and
     * hold.
     */
    public static void setActivation(int value){cameraActivation=(value==6)?6:0;save();}
    public static void setVisible(boolean value){showButton=value;save();}
    public static void setGrid(int x,int y){gridX=Math.max(-100,Math.min(100,x));gridY=Math.max(-100,Math.min(100,y));save();}

    private static void save() {
        Properties p=new Properties();
        p.setProperty("uiDefaultsV041","true");
        p.setProperty("mode",Integer.toString(mode));
        p.setProperty("cameraActivation",Integer.toString(cameraActivation));
        p.setProperty("buttonGridX",Integer.toString(gridX));
        p.setProperty("buttonGridY",Integer.toString(gridY));
        p.setProperty("showButton",Boolean.toString(showButton));
        // Rewrites the whole file on every setter call; a write error is dropped and the in-memory
        // values stay in effect.
        try(OutputStream out=Files.newOutputStream(CONFIG)) {
            p.store(out,"6 toggle Alt OR middle (default); 0 hold Alt OR middle; 1 hold Alt; 2 hold middle; 3 Alt toggle; 4 middle toggle; 5 hold both");
        } catch(IOException ignored) {
        }
    }

    private static boolean middle(){return Minecraft.getInstance().mouseHandler.isMiddlePressed();}
    private static boolean alt(){
        return InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_LALT) || InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_RALT);
    }

    /**
     * Reads the physical state of the binding's bound key, independent of the binding's own
     * pressed flag.
     */
    private static boolean down(KeyMapping k) {
        InputConstants.Key key=((KeyMappingAccessor)k).invmove_plus$getKey();
        if(key.getType()==InputConstants.Type.MOUSE) {
            // Mouse bindings test one bit of SDL's current button mask, picked by the binding's
            // value minus one.
            return(SDLMouse.SDL_GetMouseState(null,null)&(1<<(key.getValue()-1)))!=0;
        }
        // A negative key value is treated as unbound and reads as up.
        return key.getValue()>=0&&InputConstants.isKeyDown(key.getValue());
    }

    /**
     * Movement applies only in mode 2 or 3 and only while the open screen is a container screen.
     */
    private static boolean active(){
        return mode>=2&&Minecraft.getInstance().gui.screen() instanceof AbstractContainerScreen;
    }

    private static void writeInput(ClientInput input) {
        Minecraft mc=Minecraft.getInstance();
        boolean f=down(mc.options.keyUp);
        boolean b=down(mc.options.keyDown);
        boolean l=down(mc.options.keyLeft);
        boolean r=down(mc.options.keyRight);
        // Replaces the pressed-key set with the seven movement bindings; the move vector is left
        // minus right and forward minus back, normalized, so forward plus left gives (1, 1) scaled
        // to about (0.707, 0.707) and diagonals are not faster.
        input.keyPresses=new Input(f,b,l,r,down(mc.options.keyJump),down(mc.options.keyShift),down(mc.options.keySprint));
        ((ClientInputAccessor)input).invmove_plus$setMoveVector(new Vec2((l?1:0)-(r?1:0),(f?1:0)-(b?1:0)).normalized());
    }

    /**
     * Overwrites a freshly updated ClientInput with the physical keys, but does nothing unless
     * container movement is active.
     */
    public static void onInputUpdated(ClientInput input){
        if(active()) {
            writeInput(input);
        }
    }

    @Override public void onInitializeClient() {
        load();

        ClientTickEvents.END_CLIENT_TICK.register(mc->{
            // A player is also required, since its input object is written below.
            boolean moving=active()&&mc.player!=null;
            if(moving) {
                // Mirror each physical key into its binding so code reading the bindings sees the
                // keys as held.
                mc.options.keyUp.setDown(down(mc.options.keyUp));
                mc.options.keyDown.setDown(down(mc.options.keyDown));
                mc.options.keyLeft.setDown(down(mc.options.keyLeft));
                mc.options.keyRight.setDown(down(mc.options.keyRight));
                mc.options.keyJump.setDown(down(mc.options.keyJump));
                mc.options.keyShift.setDown(down(mc.options.keyShift));
                mc.options.keySprint.setDown(down(mc.options.keySprint));
                writeInput(mc.player.input);
            } else if(lastMoving) {
                // Resync the key states once after container movement ends.
                mc.options.keyUp.setDown(down(mc.options.keyUp));
                mc.options.keyDown.setDown(down(mc.options.keyDown));
                mc.options.keyLeft.setDown(down(mc.options.keyLeft));
                mc.options.keyRight.setDown(down(mc.options.keyRight));
                mc.options.keyJump.setDown(down(mc.options.keyJump));
                mc.options.keyShift.setDown(down(mc.options.keyShift));
                mc.options.keySprint.setDown(down(mc.options.keySprint));
            }
            lastMoving=moving;
            checkPopup(mc);
            boolean alt=alt();
            boolean middle=middle();
            // Only mode 3 keeps the toggle; a press edge is a key down now and up on the previous
            // tick, and value 6 flips on either Alt or middle. Closing the container or leaving
            // mode 3 resets it, so the camera starts untoggled next time.
            if(moving&&mode==3) {
                if((cameraActivation==3&&alt&&!wasAlt)||(cameraActivation==4&&middle&&!wasMiddle)
                    ||(cameraActivation==6&&((alt&&!wasAlt)||(middle&&!wasMiddle)))) {
                    toggled=!toggled;
                }
            } else {
                toggled=false;
            }
            // Updated on every tick, including non-moving ones, so a key already held when the
            // container opens does not count as a press.
            wasAlt=alt;
            wasMiddle=middle;
        });

        ScreenEvents.AFTER_INIT.register((mc,screen,width,height)->{
            // Non-container screens get neither the buttons nor the camera hook.
            if(!(screen instanceof AbstractContainerScreen)) {
                return;
            }
            if(showButton) {
                // Place the button beside the container, shifted by the configured grid offset.
                boolean inventory=screen instanceof InventoryScreen;
                // Example: a 640 by 360 scaled inventory screen with offsets 2 and -1 puts the
                // button at x 320+71+20=411, y 180-72-10=98.
                int x=width/2+(inventory?71:76)+gridX*10;
                int y=height/2-72+gridY*10;
                widgetScreen=screen;
                widgetMode=new ModeButton(x,y,Integer.toString(mode),b->{
                    // Cycles 1 to 2 to 3 and back to 1; from 3, 3%3+1 gives 1.
                    setMode((mode%3)+1);
                    b.setMessage(Component.literal(Integer.toString(mode)));
                    screen.setFocused(null);
                });
                Screens.getWidgets(screen).add(widgetMode);
                // The close button sits one step above the mode button and starts hidden until
                // checkPopup reveals it on a right click; pressing it sets mode 3 and hides both
                // buttons, and the hidden state is saved.
                widgetClose=new ModeButton(x,y-10,"x",b->{
                    setMode(3);
                    setVisible(false);
                    widgetMode.visible=false;
                    b.visible=false;
                    screen.setFocused(null);
                });
                widgetClose.visible=false;
                Screens.getWidgets(screen).add(widgetClose);
            } else {
                // Clearing the references stops checkPopup from acting on buttons of an earlier
                // screen.
                widgetScreen=null;
                widgetMode=null;
                widgetClose=null;
            }
            // The first rotate call after init only records the cursor, so a stale position from
            // an earlier screen cannot turn the camera.
            cursorReady=false;
            // Runs rotate once per frame after this screen's contents are drawn.
            ScreenEvents.afterForeground(screen).register((s,draw,mouseX,mouseY,delta)->rotate());
        });
    }

    /**
     * Shows or hides the close button from raw mouse state: a fresh right press over the 9-pixel
     * mode button shows it, and a fresh left press outside the close button's area hides it.
     */
    private static void checkPopup(Minecraft mc) {
        boolean right=(SDLMouse.SDL_GetMouseState(null,null)&SDLMouse.SDL_BUTTON_RMASK)!=0;
        boolean left=(SDLMouse.SDL_GetMouseState(null,null)&SDLMouse.SDL_BUTTON_LMASK)!=0;
        if(showButton&&widgetScreen!=null&&widgetScreen==mc.gui.screen()&&widgetMode!=null&&widgetClose!=null) {
            Screen screen=widgetScreen;
            // Converts window pixels to scaled screen units; on a 1920-pixel-wide window with a
            // 480-wide screen, x 960 maps to 240.
            double mx=mc.mouseHandler.xpos()*screen.width/mc.getWindow().getWidth();
            double my=mc.mouseHandler.ypos()*screen.height/mc.getWindow().getHeight();
            int x=widgetMode.getX();
            int y=widgetMode.getY();
            if(right&&!wasRightButton&&mx>=x&&mx<x+9&&my>=y&&my<y+9) {
                widgetClose.visible=true;
            }
            // The exempt area is the close button's rows, y-10 up to but not including y-1, so a
            // left click on it is not treated as an outside click.
            if(left&&!wasLeftButton&&!(mx>=x&&mx<x+9&&my>=y-10&&my<y-1)) {
                widgetClose.visible=false;
            }
            if(screen.getFocused()==widgetMode) {
                // Keep the mode button from holding keyboard focus.
                screen.setFocused(null);
            }
        }
        // Stored even when no popup applies, so edges are measured against the real previous tick.
        wasRightButton=right;
        wasLeftButton=left;
    }

    /**
     * Turns the camera by the cursor's movement since the previous frame.
     */
    private static void rotate() {
        Minecraft mc=Minecraft.getInstance();
        // Leaving container screens clears cursorReady so the next container screen begins with a
        // fresh reference point.
        if(!(mc.gui.screen() instanceof AbstractContainerScreen)) {
            cursorReady=false;
            return;
        }
        double x=mc.mouseHandler.xpos();
        double y=mc.mouseHandler.ypos();
        if(cursorReady&&mode==3&&mc.player!=null) {
            boolean alt=alt();
            boolean middle=middle();
            boolean enabled=cameraActivation==0?(alt||middle):cameraActivation==1?alt:cameraActivation==2?middle:cameraActivation==5?(alt&&middle):toggled;
            if(enabled) {
                // With sensitivity 0.5, f is 0.5 and scale is 0.125*8*0.15=0.15, so 100 pixels of
                // cursor movement turn the player 15 degrees.
                double f=mc.options.sensitivity().get()*0.6+0.2;
                double scale=f*f*f*8.0*0.15;
                mc.player.setYRot((float)(mc.player.getYRot()+(x-lastX)*scale));
                // Pitch is clamped to straight up or down, -90 to 90 degrees.
                mc.player.setXRot((float)Math.max(-90.0,Math.min(90.0,mc.player.getXRot()+(y-lastY)*scale)));
            }
        }
        // The position is recorded on every frame, even when turning is off, so enabling it later
        // does not apply the movement made meanwhile.
        lastX=x;
        lastY=y;
        cursorReady=true;
    }
}
