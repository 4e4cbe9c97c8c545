/*
 * Collects the callback contracts the game passes around: a per-frame update with a finished poll,
 * a yes/no answer, a plain action, save/load/clear over lists of string keys and integer values,
 * and a selection of indexes or a close. Next to these it declares the host operations the game
 * calls.
 */
package com.galravo.fruitsplash;

import java.util.ArrayList;
import java.util.List;

public interface GameCallbacks {
  /**
   * In the implementations shown here, update both advances and draws, and callers poll isFinished
   * to learn when the animation is done.
   */
  public interface Animatable {
    void update();
    boolean isFinished();
  }

  public interface Lifecycle {
    void onYes();
    void onNo();
  }

  public interface Callback {
    void run();
  }

  public interface SaveCallback {
    void save(List<String> keys, List<Integer> values);
    void load(List<String> keys, List<Integer> values);
    void clear();
  }

  public interface ListCallback {
    void onSelect(ArrayList<Integer> indexes);
    void onClose();
  }

  /**
   * Host services: level files, exit, share, rating, login, score upload and sync, leaderboards,
   * friends' levels, score sharing, level events, interstitials and store pages.
   */
  String label(int level);
  void pause();
  void resume();
  void reset();
  boolean isAllowed(ListCallback cb);
  void setMode(ListCallback cb);
  void setScreen(SaveCallback cb);
  void showScore(int score, int level, int stars);
  void showDialog(int score, int level, boolean won, SaveCallback cb);
  void showPopup(int level, SaveCallback cb);
  void setCursor(int level, int remaining);
  void setLevel(int type);
  void playSound(String appId);
  void drawRect(int level, int remaining, int score, int fails);
  boolean isOver();
}
