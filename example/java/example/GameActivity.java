package example;

import org.cocos2dx.javascript.AppActivity;

/**
 * Stands in for the game's activity: Unity's player activity or Cocos's AppActivity.
 */
public class GameActivity extends AppActivity {
}
