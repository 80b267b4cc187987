/*
 * Exercises each game mode's end conditions and rankings on the test race and adventure maps,
 * which are loaded once for the class. The session helper builds a GameSession with numbered
 * players. The characters helper builds three Player2 objects that are dead or standing. Each
 * check passes these characters to isGameOver, which ends the game, or to isGameOver2, which ends
 * the round, and moves the round clock with updateRound. Scores are checked on a ScoreBoard filled
 * by hand.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.gameround.AdventureGameRound;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.game.gameround.ZombieSurvivalGameRound;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.world.WorldFixture;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.update.RoundController;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameModesTest {
    private static GameMap race;
    private static GameMap adventure;

    @BeforeClass
    public static void maps() throws Exception {
        race = WorldFixture.loadMap("maps/test/basicrace");
        adventure = WorldFixture.loadMap("maps/test/basicadventure");
    }

    /**
     * Player ids run from 1 to players; with TEAMS, (id - 1) % 2 puts odd ids on team 0 and even
     * ids on team 1, otherwise every player goes to team 0.
     */
    private static GameSession session(GameMode mode, TeamMode teamMode, int limit, GameMap map, int players) {
        GameSession session = GameSessionFactory.create(null, mode, teamMode, limit, map);
        for (int id = 1; id <= players; id++) {
            Player p = new Player();
            p.setId(id);
            p.setName("p" + id);
            session.addPlayer(p, teamMode == TeamMode.TEAMS ? (id - 1) % 2 : 0, WorldFixture.colors);
        }
        return session;
    }

    /**
     * Each character's sprite id is set to 1, 2 or 3, the same numbers as the session's player
     * ids; ids listed in deadIds are Dead and the rest Standing, so characters(1, 2) leaves only
     * id 3 alive.
     */
    private static List<Player2> characters(int... deadIds) {
        List<Player2> list = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            Player2 p = new Player2();
            p.setSpriteId(id);
            final int pid = id;
            p.state = Arrays.stream(deadIds).anyMatch(d -> d == pid) ? Player2.PlayerState.Dead : Player2.PlayerState.Standing;
            list.add(p);
        }
        return list;
    }

    @Test
    public void aSpectatorWhoLeavesIsNoLongerListed() {
        GameSession session = session(GameMode.LASTMANSTANDING, TeamMode.ALLVSALL, 600, race, 1);
        Player watcher = new Player();
        watcher.setId(2);
        watcher.setName("watcher");
        // Team -1 adds the player as a spectator, listed in spectators under its id.
        session.addPlayer(watcher, -1, WorldFixture.colors);
        assertTrue(session.spectators.containsKey(2));
        session.removePlayerById(2, WorldFixture.colors);
        assertFalse(session.spectators.containsKey(2));
    }

    @Test
    public void lastManStandingRoundAndGameEnd() {
        LastManStandingGame game = (LastManStandingGame) session(GameMode.LASTMANSTANDING, TeamMode.ALLVSALL, 600, race, 3);
        assertFalse(game.isGameOver2(characters()));
        assertTrue("one left alive ends the round", game.isGameOver2(characters(1, 2)));
        // three players: 5 + 2 kills win the game
        game.getPlayers().get(0).setKills(6);
        assertFalse(game.isGameOver(characters()));
        game.getPlayers().get(0).setKills(7);
        assertTrue(game.isGameOver(characters()));
        // updateRound adds seconds to the round clock; 601 passes the 600 second limit given to
        // session, which ends the round.
        game.updateRound(601);
        assertTrue("round time is up", game.isGameOver2(characters()));

        LastManStandingGame teams = (LastManStandingGame) session(GameMode.LASTMANSTANDING, TeamMode.TEAMS, 600, race, 3);
        // players 1 and 3 are on the first team, 2 on the second
        assertTrue(teams.isGameOver2(characters(2)));
        assertFalse(teams.isGameOver2(characters(1)));
    }

    @Test
    public void deathmatchEndsAtTheTimeLimitAndRanksByKillsThenDeaths() {
        GameSession game = session(GameMode.DEATHMATCH, TeamMode.ALLVSALL, 120, race, 3);
        game.updateRound(119);
        assertFalse(game.isGameOver(characters()));
        // Times add up: 119 and then 2 gives 121 seconds, past the 120 second limit.
        game.updateRound(2);
        assertTrue(game.isGameOver(characters()));

        List<Player> players = new ArrayList<>(game.getPlayers());
        players.get(0).setKills(2);
        players.get(0).setDeaths(3);
        players.get(1).setKills(2);
        players.get(1).setDeaths(1);
        players.get(2).setKills(5);
        // KillDeathComparator puts most kills first and breaks ties by fewest deaths: id 3 with 5
        // kills leads, then id 2 with 2 kills and 1 death ahead of id 1 with 2 kills and 3 deaths.
        players.sort(new KillDeathComparator());
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(players.get(0).getId(), players.get(1).getId(), players.get(2).getId()));
    }

    @Test
    public void raceEndsWhenEveryoneFinishedOrThirtySecondsAfterTheFirst() {
        GameSession game = session(GameMode.RACE, TeamMode.ALLVSALL, 0, race, 3);
        RaceGameRound round = (RaceGameRound) game.getGameRound();
        assertFalse(game.isGameOver(characters()));
        round.setSomeoneHasCompletedTheRace(true);
        round.getPlayersWhoHaveCompletedMap().add(2);
        round.getPlayersWhoHaveCompletedMap().add(3);
        // Two of three racers finishing does not end the race; time does, thirty seconds after the
        // first finish, so 29 seconds keeps it running and 2 more, 31 in all, ends it.
        assertFalse(game.isGameOver(characters()));
        game.updateRound(29);
        assertFalse(game.isGameOver(characters()));
        game.updateRound(2);
        assertTrue(game.isGameOver(characters()));
        GameSession solo = session(GameMode.RACE, TeamMode.ALLVSALL, 0, race, 1);
        RaceGameRound soloRound = (RaceGameRound) solo.getGameRound();
        soloRound.setSomeoneHasCompletedTheRace(true);
        soloRound.getPlayersWhoHaveCompletedMap().add(1);
        // With one racer who has finished, every living racer is done and the game ends without
        // waiting.
        assertTrue("every living racer has finished", solo.isGameOver(characters().subList(0, 1)));

        RaceOrderComparator order = new RaceOrderComparator();
        order.round = round;
        List<Player> players = new ArrayList<>(game.getPlayers());
        // RaceOrderComparator reads the round's finish list, so finishers come in finish order, 2
        // then 3, and the non-finisher 1 comes last.
        players.sort(order);
        assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(players.get(0).getId(), players.get(1).getId(), players.get(2).getId()));
    }

    @Test
    public void zombieSurvivalEndsWhenAllDieOrTooManyZombiesLive() {
        GameSession game = session(GameMode.ZOMBIESURVIVAL, TeamMode.ALLVSALL, 0, race, 1);
        ZombieSurvivalGameRound round = (ZombieSurvivalGameRound) game.getGameRound();
        List<Player2> one = characters().subList(0, 1);
        assertFalse(game.isGameOver(one));
        // 101 live enemies ends a survival game while its only player still stands; with 0
        // enemies, the game ends only once that player is dead.
        round.setLiveEnemies(101);
        assertTrue(game.isGameOver(one));
        round.setLiveEnemies(0);
        assertTrue(game.isGameOver(characters(1).subList(0, 1)));
    }

    @Test
    public void adventureEndsAtTheFirstWinWithATimeBonus() {
        GameSession game = session(GameMode.ADVENTURE, TeamMode.ALLVSALL, 0, adventure, 1);
        GameHolder holder = new GameHolder();
        holder.setGame(game);
        AdventureGameRound round = (AdventureGameRound) game.getGameRound();
        assertFalse(game.isGameOver(characters()));
        round.setPlayerIdToCompleteTheRace(1);
        assertTrue(game.isGameOver(characters()));
        // the map gives 100 within 30 s, falling to nothing over the next 30 s: 45 s gives half
        game.updateRound(45);
        // finishGame moves the session to POSTGAME and sets the bonus from the round time: 45
        // seconds is 15 into the 30 second fall, so 100 × (1 − 15/30) = 50.
        new RoundController(holder).finishGame();
        assertEquals(GameState.POSTGAME, game.getState());
        assertEquals(50, game.getBonusScores().bonusScore);
    }

    @Test
    public void scoresAddCoinsAndEnemyPointsPerPlayerAndMerge() {
        GameSession game = session(GameMode.ZOMBIESURVIVAL, TeamMode.ALLVSALL, 0, race, 2);
        ScoreBoard board = game.getBonusScores();
        board.playerScores.put(1, new PlayerGameScore());
        board.playerScores.put(2, new PlayerGameScore());
        Collectible coin = new Collectible();
        coin.value = 10;
        coin.setIconId((short) 100);
        PlayerCharacter zombie = new PlayerCharacter();
        // An enemy's points come from its variant, so this enemy gives player 2 a score of 25, the
        // highest below; a coin's points come from its value.
        zombie.variant = 25;
        zombie.setIconId((short) -109);
        board.playerScores.get(1).addToScore(coin);
        board.playerScores.get(1).addToScore(coin);
        board.playerScores.get(2).addToScore(zombie);
        board.bonusScore = 5;
        assertEquals(20, board.getPlayerScore(1));
        assertEquals(25, board.getHighestScore());
        // mergeScores adds the players' coin counts by icon id, so the two pickups of icon 100
        // count as 2.
        assertEquals(2, (int) board.mergeScores().getNumberOfCoinsCollected().get((short) 100));
        assertEquals(1, board.getTotalKillsOfEnemyType((short) -109));
        // The total adds both players and the bonus: 20 + 25 + 5 = 50.
        assertEquals(50, board.getTotalScore2());
    }
}
