/*
 * Gives Mod Menu the settings screen as this mod's config screen, built with the parent screen.
 */
package bogdan.tokarev.invmoveplus;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
    @Override public ConfigScreenFactory<?> getModConfigScreenFactory(){return VisualSettingsScreen::new;}
}
