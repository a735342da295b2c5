package com.netease.ntunisdk.gamemode;

/**
 * 资源id常量。
 */
public final class R {

    private R() {
        
    }
    
    /**
     * 存放在res/xml目录中的资源id。
     */
    public static final class xml {
        /**
         * 对应资源文件：res/xml/game_mode_config
         */
        public static final int game_mode_config = 0x7f0e0011;

        private xml() {
            
        }
    }


}
