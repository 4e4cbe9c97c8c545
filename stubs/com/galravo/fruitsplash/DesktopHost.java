package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backend.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for the platform host (social login and scores, ads, store links, analytics), and the
 * example that starts the game on the stand-in backend. It answers from what it holds: a login
 * flag, the scores uploaded per level and the friends it is given; it prints one line for each
 * request it can only record. Back on the main menu exits.
 */
public class DesktopHost implements GameCallbacks
{
    public boolean loggedIn;
    public String playerId = "player";
    public String playerName = "Player";
    /** Uploaded scores, index level - 1. */
    public final ArrayList<Integer> scores = new ArrayList<Integer>();
    /** Friends' ids, names and highest levels. */
    public final List<String> friendIds = new ArrayList<String>();
    public final List<String> friendNames = new ArrayList<String>();
    public final List<Integer> friendLevels = new ArrayList<Integer>();
    /** Requests that could only be recorded. */
    public final List<String> requests = new ArrayList<String>();

    /**
     * Runs the game; standard input stands in for the screen: "down x y", "drag x y", "up x y"
     * and "back", one a line.
     */
    public static void main(String[] args)
    {
        final Backend backend = new Backend(new FruitSplashGame(new DesktopHost()), 640, 960);
        Thread input = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine())
            {
                String[] cmd = in.nextLine().trim().split("\\s+");
                Gdx.app.postRunnable(() -> {
                    if (cmd[0].equals("back"))
                    {
                        backend.keyDown(4);
                    }
                    else if (cmd.length == 3)
                    {
                        int x = Integer.parseInt(cmd[1]), y = Integer.parseInt(cmd[2]);
                        if (cmd[0].equals("down")) backend.touchDown(x, y);
                        else if (cmd[0].equals("drag")) backend.touchDragged(x, y);
                        else if (cmd[0].equals("up")) backend.touchUp(x, y);
                    }
                });
            }
        });
        input.setDaemon(true);
        input.start();
        backend.start();
        backend.run();
    }

    private void record(String request)
    {
        requests.add(request);
        System.out.println("host: " + request);
    }

    @Override
    public String label(int key)
    {
        return "";
    }

    @Override
    public void pause()
    {
        record("exit");
        Gdx.app.exit();
    }

    @Override
    public void resume()
    {
        record("share");
    }

    @Override
    public void reset()
    {
        record("rate");
    }

    @Override
    public boolean isAllowed(ListCallback cb)
    {
        loggedIn = true;
        com.badlogic.gdx.Preferences settings = Gdx.app.getPreferences("Settings");
        settings.putString("UserName", playerId);
        settings.putString("FullName", playerName);
        settings.putString("ListFriend", String.join(",", friendIds));
        settings.putString("ListFullName", String.join("##", friendNames));
        settings.flush();
        cb.onClose();
        return true;
    }

    @Override
    public void setMode(ListCallback cb)
    {
        cb.onSelect(new ArrayList<Integer>(scores));
    }

    @Override
    public void setScreen(SaveCallback cb)
    {
        // Answered on the next frame, as a networked host would, after the screen has set up.
        Gdx.app.postRunnable(() -> cb.save(friendIds, friendLevels));
    }

    @Override
    public void showScore(int score, int level, int stars)
    {
        record("share score " + score + " on level " + level);
    }

    @Override
    public void showDialog(int score, int level, boolean won, SaveCallback cb)
    {
        while (scores.size() < level)
        {
            scores.add(0);
        }
        scores.set(level - 1, score);
        if (cb != null)
        {
            cb.clear();
        }
    }

    @Override
    public void showPopup(int level, SaveCallback cb)
    {
        List<String> players = new ArrayList<String>();
        List<Integer> levelScores = new ArrayList<Integer>();
        if (scores.size() >= level && scores.get(level - 1) > 0)
        {
            players.add(playerId);
            levelScores.add(scores.get(level - 1));
        }
        cb.load(players, levelScores);
    }

    @Override
    public void setCursor(int level, int remaining)
    {
        record("event: level " + level + " failed, " + remaining + " short");
    }

    @Override
    public void setLevel(int type)
    {
        record("interstitial " + type);
    }

    @Override
    public void playSound(String appId)
    {
        record("store page " + appId);
    }

    @Override
    public void drawRect(int level, int remaining, int score, int fails)
    {
        record("event: level " + level + " done, score " + score + ", " + fails + " fails");
    }

    @Override
    public boolean isOver()
    {
        return loggedIn;
    }
}
