/* Stand-in for the cocos2d-x engine's native library libcocos2dcpp: it holds no code, so that
   cakeMiner's System.loadLibrary("cocos2dcpp") finds a library where no engine is built. */
