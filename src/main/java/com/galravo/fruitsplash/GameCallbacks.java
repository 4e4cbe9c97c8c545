package com.galravo.fruitsplash;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks between the game and its host; Animatable is what the animation loops update and poll.
 */
public interface GameCallbacks {
  public interface Animatable {
    void update();
    boolean isFinished();
  }

  public interface Lifecycle {
    void begin();
    void end();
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
   * Host services for labels, pause and resume, dialogs, sounds and drawing.
   */
  String label(int key);
  void pause();
  void resume();
  void reset();
  boolean isAllowed(ListCallback cb);
  void setMode(ListCallback cb);
  void setScreen(SaveCallback cb);
  void showScore(int col, int row, int score);
  void showDialog(int score, int goal, boolean won, SaveCallback cb);
  void showPopup(int popupId, SaveCallback cb);
  void setCursor(int index, int level);
  void setLevel(int level);
  void playSound(String name);
  void drawRect(int x, int y, int w, int h);
  boolean isOver();
}
