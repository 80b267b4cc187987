/*
 * A scoreboard window built as a scrolling table of pooled rows. Its buttons close the window,
 * leave the game, and in race mode request a race reset. refresh rebuilds every row from the
 * teams, round, mode, score board and live player objects. Each call first returns the previous
 * ScoreRows to the pool, then adds a time row, a spacer, and either one sorted player list or one
 * block per team. The time row and team-leave row are single reused instances kept outside the
 * pool.
 */
package com.zenvorix.valhalla.ui.scoreboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.KillDeathComparator;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.RaceOrderComparator;
import com.zenvorix.valhalla.game.ScoreBoard;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.game.gameround.GameRound;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.network.client.RequestSender;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.screens.ScreenListener;
import com.zenvorix.valhalla.screen.game.ShowGameListener;
import com.zenvorix.valhalla.world.client.LocalIdProvider;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Scoreboard extends Window {

    private static final String TAG = "g";

    /**
     * New rows are only created when obtain runs after construction, so colorSet, though declared
     * below, is already set by then.
     */
    private final Pool<ScoreRow> rowPool = new Pool<ScoreRow>() {
        @Override
        protected ScoreRow newObject() {
            return new ScoreRow(getSkin(), Scoreboard.this.colorSet);
        }
    };
    private final RaceOrderComparator raceComparator = new RaceOrderComparator();
    private final TeamColors colorSet = new TeamColors();

    private final List<Player> players;
    public final Label titleLabel;
    private final Button closeButton;
    private final Button leaveButton;
    private final TeamLeaveRow teamLeaveRow;
    private final GameTimeRow gameTimeRow;
    private Button fastForwardButton;

    private final KillDeathComparator playerComparator;

    public GlyphLayout layout = new GlyphLayout();

    private final LocalIdProvider session;
    private Table rowTable;

    /**
     * Creates a scoreboard
     */
    public Scoreboard(String title, final Skin skin, LocalIdProvider session, ScreenListener leaveScreen,
                      ShowGameListener gameShower, final RequestSender requestSender) {
        // titleLabel and the button table are added with addActor, so they sit on top of the
        // window instead of taking cells in its layout.
        super(title, skin);

        TextureRegionDrawable icon = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("icons/cross.png"))));
        closeButton = new Button(icon);
        // setVisible here hides the whole scoreboard window.
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setVisible(false);
            }
        });

        icon = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("icons/door.png"))));
        leaveButton = new Button(icon);
        leaveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                gameShower.showGame();
            }
        });

        icon = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("icons/fastForward.png"))));
        fastForwardButton = new Button(icon);
        fastForwardButton.setVisible(false);
        // Sends a race reset request, then hides the scoreboard window. The button is only shown
        // again when refresh runs in race mode.
        fastForwardButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                requestSender.requestRaceReset();
                setVisible(false);
            }
        });

        gameTimeRow = new GameTimeRow(skin, colorSet);

        teamLeaveRow = new TeamLeaveRow(skin, leaveScreen);

        playerComparator = new KillDeathComparator();

        players = new ArrayList<Player>();

        this.session = session;

        titleLabel = new Label("", skin);
        addActor(titleLabel);

        rowTable = new Table();
        rowTable.setWidth(640);

        ScrollPane scroller = new ScrollPane(rowTable);

        Table wrapper = new Table();
        wrapper.align(Align.topLeft);

        wrapper.add(scroller).fill().expand();

        add(wrapper).fill().expand();

        rowTable.align(Align.topLeft);

        // Fills the window and lines the three buttons up in the top-right corner, above the
        // scrolling rows.
        Table butTable = new Table();
        butTable.pad(10);
        butTable.setFillParent(true);
        butTable.align(Align.topRight);
        butTable.add(closeButton).right().size(50).space(10).row();
        butTable.add(leaveButton).right().size(50).space(10).row();
        butTable.add(fastForwardButton).right().size(50).space(10).row();
        addActor(butTable);
    }

    /* Updates the scoreboard */
    public final void refresh(List<Team> teamList, GameRound round, GameMode mode, ScoreBoard scoreBoard, List<Player2> playerList) {
        Array<Actor> children;

        // Hidden on every refresh; only the race branch below shows it again.
        fastForwardButton.setVisible(false);

        // GameTimeRow is itself a ScoreRow, so it is removed first to keep it out of the loop that
        // frees rows into the pool.
        rowTable.removeActor(gameTimeRow);

        children = rowTable.getChildren();
        // Freeing each ScoreRow makes the pool call reset on it so it can be used again.
        // teamLeaveRow is not a ScoreRow, so it is only detached by clearChildren.
        for (Actor child : children) {
            if (child instanceof ScoreRow) {
                ScoreRow scoreRow = (ScoreRow) child;
                rowPool.free(scoreRow);
            }
        }

        rowTable.clearChildren();

        double gamePlayTime = round.getCurrentRoundTime();
        gameTimeRow.setTime(gamePlayTime);
        rowTable.add(gameTimeRow);
        rowTable.row();

        addHiddenRow();

        // These single-list modes read only the first team, so teamList must hold at least one
        // team.
        if (GameMode.ZOMBIESURVIVAL == mode || GameMode.ADVENTURE == mode || GameMode.RACE == mode) {

            addTeamLeaveRow(false);
            addModeHeader(mode);

            players.clear();
            Team zombieTeam = teamList.get(0);
            players.addAll(zombieTeam.getPlayers().values());

            //populate players with score data
            for (Player player : players) {
                // The score is stored as kills so the kill/death comparator sorts players by
                // score.
                player.setKills(scoreBoard.getPlayerScore(player.getId()));
            }

            if (GameMode.ZOMBIESURVIVAL == mode || GameMode.ADVENTURE == mode) {
                Collections.sort(players, playerComparator);
            } else if (GameMode.RACE == mode) {
                fastForwardButton.setVisible(true);
                // The race comparator reads the round when it compares, so the round is set before
                // sorting; in race mode the round must be a RaceGameRound.
                raceComparator.round = (RaceGameRound) round;
                Collections.sort(players, raceComparator);
            }

            for (Player player : players) {
                Player2 player2 = null;
                // Finds the live player object whose sprite id equals the player id; if several
                // match, the last one wins, and if none match the row gets no DEAD marker.
                for (Player2 p : playerList) {
                    if (p.getSpriteId() == player.getId()) {
                        player2 = p;
                    }
                }
                addPlayerRow(player, player.getColor(), mode, player2, scoreBoard, round);
            }
        } else if (GameMode.DEATHMATCH == mode || GameMode.LASTMANSTANDING == mode) {
            // A deathmatch with a single team is shown as one flat list, like the modes above.
            if (teamList.size() == 1) {
                addTeamLeaveRow(false);

                addModeHeader(mode);

                players.clear();
                Team team = teamList.get(0);
                players.addAll(team.getPlayers().values());
                Collections.sort(players, playerComparator);

                for (Player player : players) {
                    Player2 player2 = null;
                    for (Player2 p : playerList) {
                        if (p.getSpriteId() == player.getId()) {
                            player2 = p;
                        }
                    }
                    addPlayerRow(player, player.getColor(), mode, player2, scoreBoard, round);
                }
            } else {
                // With several teams, each team gets its leave row (only if the local player is in
                // it), a summary row, a colored column header, its players sorted and drawn in the
                // team color, and a trailing spacer. Modes not handled in this method get only the
                // time row and first spacer.
                for (Team team : teamList) {
                    if (team.getPlayers().containsKey(session.getLocalPlayerId())) {
                        addTeamLeaveRow(true);
                    }

                    ScoreRow scoreRow = rowPool.obtain();
                    scoreRow.setTeam(team);
                    rowTable.add(scoreRow);
                    rowTable.row();

                    int teamColor = team.getColor();

                    scoreRow = rowPool.obtain();
                    scoreRow.setTeamColor(teamColor);
                    rowTable.add(scoreRow);
                    rowTable.row();

                    players.clear();
                    players.addAll(team.getPlayers().values());
                    Collections.sort(players, playerComparator);

                    for (Player player : players) {
                        Player2 player2 = null;
                        for (Player2 p : playerList) {
                            if (p.getSpriteId() == player.getId()) {
                                player2 = p;
                            }
                        }
                        addPlayerRow(player, team.getColor(), mode, player2, scoreBoard, round);
                    }

                    addHiddenRow();
                }
            }
        }
    }

    private void addTeamLeaveRow(boolean teamExists) {
        teamLeaveRow.updateForTeam(teamExists);
        rowTable.add(teamLeaveRow).align(Align.right);
        rowTable.row();
    }

    /**
     * A dead player's name is replaced by "DEAD". The value column holds the score in score modes,
     * "COMPLETED" for racers who have finished, and is otherwise left as setPlayer filled it.
     */
    private void addPlayerRow(Player player, int color, GameMode mode, Player2 player2, ScoreBoard scoreBoard, GameRound round) {
        ScoreRow scoreRow = rowPool.obtain();
        scoreRow.setPlayer(player, color, mode);
        if (player2 != null) {
            if (player2.state == Player2.PlayerState.Dead) {
                scoreRow.getNameLabel().setText("DEAD");
            }
        }

        if (GameMode.ZOMBIESURVIVAL == mode || GameMode.ADVENTURE == mode) {
            int score = scoreBoard.getPlayerScore(player.getId());
            scoreRow.getValueLabel().setText(score + "");
        } else if (GameMode.RACE == mode) {
            RaceGameRound raceRound = (RaceGameRound) round;
            List<Integer> completeSet = raceRound.getPlayersWhoHaveCompletedMap();
            if (completeSet.contains(player.getId())) {
                scoreRow.getValueLabel().setText("COMPLETED");
            }
        }

        rowTable.add(scoreRow);
        rowTable.row();
    }

    private void addModeHeader(GameMode mode) {
        ScoreRow typeRow = rowPool.obtain();
        typeRow.setModeHeader(mode);
        rowTable.add(typeRow);
        rowTable.row();
    }

    private void addHiddenRow() {
        ScoreRow hidden = rowPool.obtain();
        hidden.hideAll();
        rowTable.add(hidden);
        rowTable.row();
    }

}
