/*
 * Gives Mod Menu a config screen factory. The constructor reference builds a VisualSettingsScreen,
 * with the parent screen Mod Menu passes in as its previous screen.
 */
package bogdan.tokarev.invmoveplus_fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return VisualSettingsScreen::new;
    }
}
