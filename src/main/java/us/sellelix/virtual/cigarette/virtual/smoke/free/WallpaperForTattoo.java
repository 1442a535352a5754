/*
 * Wallpaper service whose engine overrides none of Engine's callbacks, so it adds no drawing of
 * its own.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import android.service.wallpaper.WallpaperService;

public class WallpaperForTattoo extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new TattooEngine();
        
    }
    
    class TattooEngine extends Engine {
    	
    	public TattooEngine(){
    		
    	}
    	
    }


}
