package com.galravo.fruitsplash;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.Test;
import com.badlogic.gdx.math.MathUtils;

public class PlayScratchTest
{
    static Object get(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    GameRun run; GameScreen gs;

    Board board() throws Exception { return (Board) get(gs, "board"); }
    String state() throws Exception { return "" + get(gs, "state"); }

    void drag(List<int[]> path)
    {
        int[] p0 = path.get(0);
        run.backend.touchDown(16 + p0[0] * 76 + 38, 120 + p0[1] * 76 + 38);
        for (int[] p : path) run.backend.touchDragged(16 + p[0] * 76 + 38, 120 + p[1] * 76 + 38);
        int[] pl = path.get(path.size() - 1);
        run.backend.touchUp(16 + pl[0] * 76 + 38, 120 + pl[1] * 76 + 38);
    }

    List<int[]> best;
    void dfs(Board b, LinkedList<int[]> cur, boolean[][] used, int max)
    {
        if (best == null || cur.size() > best.size()) best = new ArrayList<int[]>(cur);
        if (cur.size() >= max) return;
        int[] l = cur.getLast();
        for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++)
        {
            int x = l[0] + dx, y = l[1] + dy;
            if (x < 0 || y < 0 || x > 7 || y > 7 || used[x][y]) continue;
            if (!b.isFreeAt(x, y) || !b.tileAt(x, y).sameTypeAs(b.tileAt(l[0], l[1]))) continue;
            used[x][y] = true; cur.add(new int[]{x, y});
            dfs(b, cur, used, max);
            cur.removeLast(); used[x][y] = false;
        }
    }
    List<int[]> longest(int max) throws Exception
    {
        Board b = board(); best = null; List<int[]> top = null;
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++)
        {
            if (!b.isFreeAt(x, y)) continue;
            boolean[][] used = new boolean[8][8]; used[x][y] = true;
            LinkedList<int[]> cur = new LinkedList<int[]>(); cur.add(new int[]{x, y});
            best = null; dfs(b, cur, used, max);
            if (top == null || best.size() > top.size()) top = best;
        }
        return top;
    }

    void playLevel(int n, long seed) throws Exception
    {
        MathUtils.random.setSeed(seed);
        run = new GameRun();
        run.until(MainMenuScreen.class);
        run.settings().a("CurrentLevel", n);
        run.game.changeState("StateGame");
        gs = run.until(GameScreen.class);
        run.play(1);
        run.tap(320, 480).play(2);
        LevelData level = (LevelData) get(gs, "level");
        System.out.println("L" + n + " " + level.goal + " state " + state() + " moves " + get(gs, "movesLeft"));
        for (int i = 0; i < 200; i++)
        {
            String st = state();
            if (st.equals("FinishGame") || st.equals("GameOver")) break;
            if (!st.equals("Wait")) { run.play(0.5); continue; }
            if (level.hasTutorial)
            {
                if (level.hasHint) { run.tap(320, 900); run.play(0.5); continue; }
                MatchGroup g = level.matchGroups.get(level.minScore);
                List<int[]> p = new ArrayList<int[]>();
                for (GridPoint q : g) p.add(new int[]{q.row, q.col});
                drag(p);
            }
            else
            {
                List<int[]> p = longest(9);
                if (p == null || p.size() < 3) { System.out.println("no path " + st); run.play(1); continue; }
                drag(p);
            }
            run.play(0.2);
            System.out.println("  move -> " + state() + " moves " + get(gs, "movesLeft") + " score " + get(gs, "score")
              + " cage " + level.yieldScore + "/" + level.cageGoal + " cell " + level.wallCount + "/" + level.grayCellGoal
              + " kill " + level.starLimit + "/" + level.monsterGoal + " brew " + level.fruitTypes + "/" + level.fruitGoal
              + " fall " + level.boosterGoal + "/" + level.keyGoal + "," + level.lockedCells + "/" + level.boatGoal + " tut " + level.hasTutorial + " step " + level.minScore);
            run.play(2);
        }
        System.out.println("END L" + n + " " + state() + " score " + get(gs, "score") + " moves " + get(gs, "movesLeft") + " req " + run.host.requests
              + " cage " + level.yieldScore + "/" + level.cageGoal + " cell " + level.wallCount + "/" + level.grayCellGoal
              + " kill " + level.starLimit + "/" + level.monsterGoal + " brew " + level.fruitTypes + "/" + level.fruitGoal
              + " fall " + level.boosterGoal + "/" + level.keyGoal + "," + level.lockedCells + "/" + level.boatGoal + " budgets " + level.nutGoal + "," + level.mudGoal + "," + level.pieceGoal);
    }

    void start(int n, long seed) throws Exception
    {
        MathUtils.random.setSeed(seed);
        run = new GameRun();
        run.until(MainMenuScreen.class);
        run.settings().a("CurrentLevel", n);
        run.game.changeState("StateGame");
        gs = run.until(GameScreen.class);
        run.play(1);
    }

    void playUntil(String end, int max) throws Exception
    {
        for (int i = 0; i < 400 && !state().equals(end); i++)
        {
            if (!state().equals("Wait")) { run.play(0.5); continue; }
            List<int[]> p = longest(max);
            drag(p.subList(0, Math.min(max, p.size())));
            run.play(1);
        }
    }

    @Test
    public void result() throws Exception
    {
        start(10, 3);
        run.tap(320, 480).play(2);
        playUntil("FinishGame", 9);
        System.out.println("finish " + state() + " score " + get(gs, "score") + " best " + run.settings().getInteger("Score10", 0)
            + " star " + run.settings().getInteger("Star10", 0) + " coin " + run.settings().getInteger("Coin", 0) + " active11 " + run.settings().getBoolean("Active11", false));
        run.play(4);
        System.out.println("rs state " + get(gs.finishScreen, "state"));
        run.tap(250, 443).play(3);
        System.out.println("rs state " + get(gs.finishScreen, "state") + " " + run.host.requests + " dont " + run.settings().getBoolean("dontshowagain", false));
        run.tap(320, 500).play(1);
        System.out.println(run.host.requests);
        run.tap(441, 599).play(2);
        System.out.println("next -> " + state() + " level " + ((LevelData) get(gs, "level")).levelNumber);
    }

    @Test
    public void gameover() throws Exception
    {
        start(3, 3);
        run.tap(320, 480).play(2);
        playUntil("GameOver", 3);
        System.out.println("over " + state() + " fail " + run.settings().getInteger("Fail3", 0) + " " + run.host.requests);
        run.play(3);
        run.tap(321, 636).play(2);
        System.out.println("retry -> " + state());
    }

    @Test
    public void pause() throws Exception
    {
        start(3, 2);
        run.tap(320, 480).play(2);
        System.out.println("st " + state());
        run.tap(46, 67).play(1.5);
        System.out.println("after pause btn " + state());
        run.tap(269, 617).tap(369, 617);
        System.out.println("effect " + run.settings().getBoolean("Effect", true) + " music " + run.settings().getBoolean("Music", true));
        run.tap(320, 377).play(1.5);
        System.out.println("after continue " + state());
        run.backend.keyDown(4); run.play(1.5);
        System.out.println("after back " + state());
        run.backend.keyDown(4); run.play(1.5);
        System.out.println("after back2 " + state());
        run.backend.keyDown(4); run.play(1.5);
        run.tap(320, 248).play(1.5);
        System.out.println("after retry " + state() + " fail " + run.settings().getInteger("Fail3", 0) + " " + run.host.requests);
        run.tap(320, 480).play(2);
        run.tap(46, 67).play(1.5);
        run.tap(320, 510).play(1.5);
        System.out.println("after home " + run.screen());
    }

    @Test
    public void scratch() throws Exception
    {
        String ls = System.getProperty("levels", "1");
        for (String s : ls.split(",")) playLevel(Integer.parseInt(s), 1);
    }
}
