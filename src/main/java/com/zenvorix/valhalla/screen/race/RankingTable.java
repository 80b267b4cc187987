/*
 * Builds one ScoreRow per player of the session's first team, sorted with RaceOrderComparator, but
 * only when the session is in race mode; in any other mode the table stays empty. Before sorting,
 * each player's kills are overwritten with that player's bonus score. For each row it looks for
 * the Player2 object with the same id to mark dead players, and it labels players found in the
 * round's completed set as COMPLETED.
 */
package com.zenvorix.valhalla.screen.race;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.RaceOrderComparator;
import com.zenvorix.valhalla.game.ScoreBoard;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.game.gameround.GameRound;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.ui.scoreboard.ScoreRow;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RankingTable extends Table
{
    /**
     * One TeamColors instance is shared by every row built here.
     */
    private TeamColors rowStats;

    public RankingTable(Skin skin, GameSession game, List<Player2> players)
    {
        super(skin);
        this.rowStats = new TeamColors();

        // score
        List<Player> rows = new ArrayList<Player>();
        RaceOrderComparator comparator = new RaceOrderComparator();

        if(GameMode.RACE == game.getGameMode())
        {
            rows.clear();
            // Only the team at index 0 is listed, and the cast assumes that entry is a Team.
            rows.addAll(((Team) game.getTeams().get(0)).getPlayers().values());
            for(Player player : rows)
            {
                // This changes the shared Player objects themselves: after this loop, their kills
                // equal their bonus score.
                int playerId = player.getId();
                int kills = game.getBonusScores().getPlayerScore(playerId);
                player.setKills(kills);
            }

            if(GameMode.RACE == game.getGameMode())
            {
                // The comparator's round has to be set before sorting, and the cast requires a
                // RaceGameRound.
                comparator.round = (RaceGameRound) game.getGameRound();

                Collections.sort(rows, comparator);
            }

            for(Player player : rows)
            {
                Player2 playerObj = null;
                // Matches the sprite id against the player id; if several objects match, the last
                // one wins, and with no match the name is left as setPlayer set it.
                for(Player2 next : players)
                {
                    if(next.getSpriteId() == player.getId())
                    {
                        playerObj = next;
                    }
                }

                int color = player.getColor();
                GameMode gameMode = game.getGameMode();
                ScoreBoard bonusScores = game.getBonusScores();
                GameRound gameRound = game.getGameRound();

                ScoreRow row = new ScoreRow(this.getSkin(), rowStats);
                row.setPlayer(player, color, gameMode);

                if(playerObj != null)
                {
                    if(playerObj.state == Player2.PlayerState.Dead)
                    {
                        row.getNameLabel().setText("DEAD");
                    }
                }

                if(GameMode.ZOMBIESURVIVAL == gameMode || GameMode.ADVENTURE == gameMode)
                {
                    int score = bonusScores.getPlayerScore(player.getId());
                    row.getValueLabel().setText(Integer.toString(score));
                }
                else if(GameMode.RACE == gameMode)
                {
                    RaceGameRound raceRound = (RaceGameRound) gameRound;
                    // Players not in the completed set keep the value text that setPlayer gave
                    // them.
                    if(raceRound.getPlayersWhoHaveCompletedMap().contains(player.getId()))
                    {
                        row.getValueLabel().setText("COMPLETED");
                    }
                }

                // Each row is followed by row(), so every player gets a line of their own.
                this.add(row);
                this.row();
            }
        }
    }
}
