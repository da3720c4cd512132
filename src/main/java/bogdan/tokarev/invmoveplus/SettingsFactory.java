/*
 * Gives Forge the mod's settings GUI. The factory reports that a config screen exists and builds
 * one around the parent screen. The nested screen lists the entries of the configuration's
 * "general" category, and when closed it first runs the superclass close handling, then saves the
 * configuration and reloads the mod.
 */
package bogdan.tokarev.invmoveplus;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.common.config.ConfigElement;
import net.minecraftforge.fml.client.IModGuiFactory;
import net.minecraftforge.fml.client.config.GuiConfig;

/**
 * Forge mod settings factory.
 */
public class SettingsFactory implements IModGuiFactory
{
	@Override
	public void initialize(final Minecraft client)
	{
	}

	@Override
	public boolean hasConfigGui()
	{
		return true;
	}

	@Override
	public GuiScreen createConfigGui(final GuiScreen parentScreen)
	{
		return new VisualSettingsScreen(parentScreen);
	}

	@Override
	public Set<RuntimeOptionCategoryElement> runtimeGuiCategories()
	{
		return null;
	}


	/**
	 * Forge mod settings screen.
	 */
	public static class SettingsScreen extends GuiConfig
	{
		public SettingsScreen(final GuiScreen parentScreen)
		{
			// The two false flags mark the entries as needing neither a world restart nor a game
			// restart.
			super(parentScreen,
					new ConfigElement(InvMovePlus.configuration().getCategory("general")).getChildElements(),
					"invmove_plus", false, false, "InvMove_Plus settings");
		}


		// Saves the configuration and reloads the mod when the screen is closed
		@Override
		public void func_146281_b()
		{
			super.func_146281_b();

			// Saving comes before the reload, so the stored configuration already holds the edits
			// when the mod reloads.
			InvMovePlus.configuration().save();
			InvMovePlus.reload();
		}

	}

}
