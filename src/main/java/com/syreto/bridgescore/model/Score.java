package com.syreto.bridgescore.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents a complete Bridge score for a {@link Rubber}.
 * This class calculates the score from the results. Some values are cached,
 * so you do not suffer when asking multiple times for one value.
 */
public class Score {

    /** The team scores for the current rubber. */
    private TeamMap<TeamScore> teamScores;

    /** Set to <code>true</code> when the rubber is finished. */
    private boolean finished;

    /** Set of deals used in the score. */
    private Set<Deal> usedInScore = new HashSet<>();


    /**
    * Constructs and calculates the score for a {@link Rubber}.
    * @param rubber Rubber to create a score for.
    */
    protected Score(Rubber rubber) {
        // Fills teamScores and finished, which the getters read, so it has to run before the
        // object is handed out.
        this.generateScore(rubber);
    }


    /**
    * Gets the score for the given {@link Team}.
    * @param team The team for which to get the score.
    * @return Score for the given team.
    */
    public TeamScore getTeamScore(Team team) {
        return this.teamScores.get(team);
    }


    /**
    * Checks whether the score for the current rubber is finished.
    * One team has enough under points to win it.
    * @return <code>true</code> if the rubber is finished; <code>false</code> otherwise.
    */
    public boolean isFinished() {
        return this.finished;
    }


    /**
    * Checks whether one team has enough under points to win the game.
    * @param game The game to check.
    * @param team The team to check.
    * @return <code>true</code> if the given team has won the game; <code>false</code> otherwise.
    */
    public boolean isGameWon(int game, Team team) {
        // A team wins a game at 100 under points; a game index other than 0, 1 or 2 makes
        // getUnderPoints throw IllegalArgumentException.
        return getUnderPoints(game, team) >= getGameEndPoints();
    }


    /**
    * Checks whether one team has enough under points to win the game.
    * @param game The game to check.
    * @return <code>true</code> if one team has won the game; <code>false</code> otherwise.
    */
    public boolean isGameFinished(int game) {
        boolean found = false;
        for (Team team : Team.values()) {
            if (isGameWon(game, team)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
    * Calculates under points of the given team in the given game.
    * @param game The game to check.
    * @param team The team to check.
    * @return The sum of under points in the given team's score in the given game.
    */
    protected int getUnderPoints(int game, Team team) {
        int sum = 0;
        // getUnder throws IllegalArgumentException unless game is 0, 1 or 2.
        for (ScoreEntryUnder entry : teamScores.get(team).getUnder(game)) {
            sum += entry.getValue();
        }
        return sum;
    }


    /**
    * Get the number of under points required to win a game.
    * @return Number of under points required to win a game.
    */
    protected static int getGameEndPoints() {
        return 100;
    }


    /**
    * Calculates the under score for a given deal.
    * @param deal The deal to calculate the score for.
    * @return Under score of the given deal.
    */
    protected static int calculateUnder(Deal deal) {
        int result;
        switch (deal.getSuit()) {
            case CLUB:
            case DIAMOND:
                // Minor suits score 20 per trick bid, so 3 diamonds gives 60.
                result = deal.getValue() * 20;
                break;
            case HEART:
            case SPADE:
                result = deal.getValue() * 30;
                break;
            case NO_TRUMP:
                // The first no-trump trick is worth 40 and each further trick 30, so 3 NT gives (3
                // - 1) * 30 + 40 = 100.
                result = (deal.getValue() - 1) * 30 + 40;
                break;
            default:
                throw new InternalScoreException("Unrecognized suit.");
        }
        // Doubling multiplies the trick score, so 2 spades doubled gives 60 * 2 = 120, and
        // redoubled gives 240.
        switch (deal.getDoubled()) {
            case NORMAL:
                break;
            case DOUBLED:
                result *= 2;
                break;
            case REDOUBLED:
                result *= 4;
                break;
        }
        return result;
    }


    /**
    * Calculates the bonus score for overtricks (tricks above the contract level).
    * @param deal The deal to calculate the score for.
    * @param vulnerable <code>true</code> if the team is vulnerable; <code>false</code> otherwise.
    * @return Overtricks bonus of the given deal.
    */
    protected static int calculateOvertricksBonus(Deal deal, boolean vulnerable) {
        int pointsPerTrick;
        switch (deal.getDoubled()) {
            case NORMAL:
                switch (deal.getSuit()) {
                    case CLUB:
                    case DIAMOND:
                        pointsPerTrick = 20;
                        break;
                    case HEART:
                    case SPADE:
                    case NO_TRUMP:
                        pointsPerTrick = 30;
                        break;
                    default:
                        throw new InternalScoreException("Unrecognized suit.");
                }
                break;
            case DOUBLED:
                pointsPerTrick = vulnerable ? 200 : 100;
                break;
            case REDOUBLED:
                pointsPerTrick = vulnerable ? 400 : 200;
                break;
            default:
                throw new InternalScoreException("Unrecognized doubled value.");
        }
        // Overtricks are tricks beyond level + 6. For example, 2 hearts making 10 tricks gives 2 *
        // 30 = 60, and doubled and vulnerable it gives 2 * 200 = 400. Called only for made
        // contracts, so the count is never negative there.
        return (deal.getTricks() - (deal.getValue() + 6)) * pointsPerTrick;
    }


    /**
    * Calculates the bonus score for the doubled contract.
    * @param deal The deal to calculate the score for.
    * @return Doubled bonus of the given deal.
    */
    protected static int calculateDoubledBonus(Deal deal) {
        return deal.getDoubled() == Doubled.DOUBLED ? 50 : 0;
    }


    /**
    * Calculates the bonus score for the redoubled contract.
    * @param deal The deal to calculate the score for.
    * @return Redoubled bonus of the given deal.
    */
    protected static int calculateRedoubledBonus(Deal deal) {
        return deal.getDoubled() == Doubled.REDOUBLED ? 100 : 0;
    }


    /**
    * Calculates the bonus score for a slam.
    * @param deal The deal to calculate the score for.
    * @param vulnerable <code>true</code> if the team is vulnerable; <code>false</code> otherwise.
    * @return Bonus score for slam of the given deal.
    */
    protected static int calculateSlamBonus(Deal deal, boolean vulnerable) {
        // Only level 6 gets this bonus; a level 7 contract gets only the grand slam bonus, never
        // both.
        return deal.getValue() == 6 ? (vulnerable ? 750 : 500) : 0;
    }


    /**
    * Calculates the bonus score for a grand slam.
    * @param deal The deal to calculate the score for.
    * @param vulnerable <code>true</code> if the team is vulnerable; <code>false</code> otherwise.
    * @return Bonus score for grand slam of the given deal.
    */
    protected static int calculateGrandSlamBonus(Deal deal, boolean vulnerable) {
        return deal.getValue() == 7 ? (vulnerable ? 1500 : 1000) : 0;
    }


    /**
    * Calculates the undertricks (tricks below the contract level) score for the team
    * that defeated the contract.
    * @param deal The deal to calculate the score for.
    * @param oppositeVulnerable <code>true</code> if the other team is vulnerable;
    * <code>false</code> otherwise.
    * @return Undertricks score for the given deal.
    */
    protected static int calculateUndertricksBonus(Deal deal, boolean oppositeVulnerable) {
        // For example, 4 spades taking 8 tricks is 2 down. Here oppositeVulnerable is the
        // declarer's vulnerability, because generateScore passes the vulnerability of the
        // defenders' opposite team.
        int undertricks = (deal.getValue() + 6) - deal.getTricks();
        int bonus;
        switch (deal.getDoubled()) {
            case NORMAL:
                bonus = oppositeVulnerable ? undertricks * 100 : undertricks * 50;
                break;
            case DOUBLED:
                // Doubled and vulnerable: 200 for the first undertrick, then 300 each, so 3 down
                // gives 800. Not vulnerable: 100, 300, 500, then 300 more each, so 4 down gives
                // 800. Redoubled doubles every figure.
                if (oppositeVulnerable) {
                    bonus = (undertricks - 1) * 300 + 200;
                } else {
                    switch (undertricks) {
                        case 1:
                            bonus = 100;
                            break;
                        case 2:
                            bonus = 300;
                            break;
                        default:
                            bonus = (undertricks - 3) * 300 + 500;
                    } // switch
                } // else
                break;
            case REDOUBLED:
                if (oppositeVulnerable) {
                    bonus = (undertricks - 1) * 600 + 400;
                } else {
                    switch (undertricks) {
                        case 1:
                            bonus = 200;
                            break;
                        case 2:
                            bonus = 600;
                            break;
                        default:
                            bonus = (undertricks - 3) * 600 + 1000;
                    } // switch
                } // else
                break;
            default:
                throw new InternalScoreException("Unrecognized doubled value.");
        }
        return bonus;
    }


    /**
    * Calculates the bonus score for 4 trump honours held by one player of the given team.
    * @param deal The deal to calculate the score for.
    * @param team The team for which to calculate the score.
    * @return Bonus score for 4 trump honours of the given deal.
    */
    protected static int calculateFourHonoursBonus(Deal deal, Team team) {
        // Honours bonuses go only to the team of deal.getBonus().player and count only with a
        // trump suit. Four aces count only in no trump.
        return deal.getBonus().type == Bonus.Type.FOUR_HONOURS
            && team == Team.getTeam(deal.getBonus().player)
            && deal.getSuit() != Suit.NO_TRUMP
                ? 100 : 0;
    }


    /**
    * Calculates the bonus score for 5 trump honours held by one player of the given team.
    * @param deal The deal to calculate the score for.
    * @param team The team for which to calculate the score.
    * @return Bonus score for 5 trump honours of the given deal.
    */
    protected static int calculateFiveHonoursBonus(Deal deal, Team team) {
        return deal.getBonus().type == Bonus.Type.FIVE_HONOURS
            && team == Team.getTeam(deal.getBonus().player)
            && deal.getSuit() != Suit.NO_TRUMP
                ? 150 : 0;
    }


    /**
    * Calculates the bonus score for 4 aces in NT played by one player of the given team.
    * @param deal The deal to calculate the score for.
    * @param team The team for which to calculate the score.
    * @return Bonus score for 4 aces of the given deal.
    */
    protected static int calculateFourAcesBonus(Deal deal, Team team) {
        return deal.getBonus().type == Bonus.Type.FOUR_ACES
            && team == Team.getTeam(deal.getBonus().player)
            && deal.getSuit() == Suit.NO_TRUMP
                ? 150 : 0;
    }


    /**
    * Calculates the total bonus score for 4 or 5 trump honours or 4 aces held by one player
    * of the given team.
    * @param deal The deal to calculate the score for.
    * @param over Score Over entry to which to add the bonus components if there are any.
    * @param team The team for which to calculate the score.
    */
    protected static void addBonuses(Deal deal, ScoreEntryOver over, Team team) {
        // Add bonuses for more honours or aces in the same suit.
        over.addComponent(ScoreEntryOver.Type.BONUS_SUIT_4,
                calculateFourHonoursBonus(deal, team));
        // addComponent throws only when this type already holds a positive value, so calling
        // addBonuses twice on one entry can fail.
        over.addComponent(ScoreEntryOver.Type.BONUS_SUIT_5,
                calculateFiveHonoursBonus(deal, team));
        over.addComponent(ScoreEntryOver.Type.BONUS_NT_4,
                calculateFourAcesBonus(deal, team));

    }


    /**
    * Calculates the bonus score for wining a rubber.
    * @param oppositeVulnerable <code>true</code> if the other team is vulnerable;
    * <code>false</code> otherwise.
    * @return Bonus score for winning a rubber.
    */
    protected static int calculateRubberBonus(boolean oppositeVulnerable) {
        // 700 when the winners took both games (opponents not vulnerable), 500 when each team took
        // one game.
        return oppositeVulnerable ? 500 : 700;
    }


    /**
    * Generates the whole score for the given {@link Rubber}. This method must not be called from outside
    * the model or the score will be overwritten, possibly with corrupted data.
    * @param rubber The current rubber.
    */
    protected void generateScore(Rubber rubber) {
        // Rebuilt from scratch on every call, so earlier team scores are replaced.
        teamScores = new TeamMap<>();
        teamScores.set(Team.NS, new TeamScore());
        teamScores.set(Team.EW, new TeamScore());

        // Index of the current game in TeamScore. It rises only when a non-vulnerable team wins a
        // game. After both teams have one game, the next game win ends the rubber, so the index
        // stays within 0..2.
        int game = 0;
        TeamMap<Integer> gameUnder = new TeamMap<>(0);
        TeamMap<Boolean> vulnerable = new TeamMap<>(false);
        this.finished = false;
        this.usedInScore.clear();

        // Go through the rubber and score it.
        for (Deal deal : rubber.getDeals()) {
            this.usedInScore.add(deal);
            // Made when tricks >= level + 6; 4 hearts needs 10 tricks.
            if (deal.getTricks() >= deal.getValue() + 6) {  // Did the team make the contract?
                Team team = Team.getTeam(deal.getPlayer());
                TeamScore teamScore = teamScores.get(team);
                boolean teamVulnerable = vulnerable.get(team);

                // Under values.
                int underValue = calculateUnder(deal);
                ScoreEntryUnder under = new ScoreEntryUnder(deal, underValue);
                // addUnder rejects values not greater than zero; calculateUnder is positive for
                // any level of 1 or more.
                teamScore.addUnder(game, under);

                // Over values for the team that made the contract.
                ScoreEntryOver over = new ScoreEntryOver(deal);
                over.addComponent(ScoreEntryOver.Type.OVERTRICKS,
                        calculateOvertricksBonus(deal, teamVulnerable));
                over.addComponent(ScoreEntryOver.Type.DOUBLED,
                        calculateDoubledBonus(deal));
                over.addComponent(ScoreEntryOver.Type.REDOUBLED,
                        calculateRedoubledBonus(deal));
                over.addComponent(ScoreEntryOver.Type.SLAM,
                        calculateSlamBonus(deal, teamVulnerable));
                over.addComponent(ScoreEntryOver.Type.GRAND_SLAM,
                        calculateGrandSlamBonus(deal, teamVulnerable));
                addBonuses(deal, over, team);
                // addOver throws on a zero value, so an entry with no earned bonus is skipped.
                if (over.getValue() != 0) {
                    teamScore.addOver(over);
                }

                // Over values for the team that did not make the contract.
                ScoreEntryOver oppositeOver = new ScoreEntryOver(deal);
                // An honours or aces bonus can belong to the defending team, so it is checked for
                // that team on its own entry.
                addBonuses(deal, oppositeOver, team.opposite());
                if (oppositeOver.getValue() != 0) {
                    teamScores.get(team.opposite()).addOver(oppositeOver);
                }

                // End rubber / switch vulnerable.
                int newUnder = gameUnder.get(team) + under.getValue();
                if (newUnder >= getGameEndPoints()) {  // Game is won.
                    // A game won while already vulnerable is the second game and ends the rubber;
                    // otherwise the team becomes vulnerable.
                    if (teamVulnerable) {  // Vulnerable team has won the rubber.
                        this.finished = true;  // The rubber is finished.
                        // Add rubber bonus.
                        boolean oppositeVulnerable = vulnerable.get(team.opposite());
                        // No deal, because the rubber bonus belongs to the rubber as a whole.
                        ScoreEntryOver rubberBonus = new ScoreEntryOver(null);
                        rubberBonus.addComponent(ScoreEntryOver.Type.RUBBER,
                                calculateRubberBonus(oppositeVulnerable));
                        teamScore.addOver(rubberBonus);
                    } else {
                        game++;
                        vulnerable.set(team, true);
                        // A fresh map sets both teams to 0, so the losing side's partscore is
                        // wiped as well.
                        gameUnder = new TeamMap<>(0);
                    }
                } else {
                    gameUnder.set(team, newUnder);
                }
            } else {  // Contract was not made: undertricks.
                // Penalty points go to the defenders, so team here is the side that did not
                // declare.
                Team team = Team.getTeam(deal.getPlayer()).opposite();
                TeamScore teamScore = teamScores.get(team);
                ScoreEntryOver over = new ScoreEntryOver(deal);
                int overValue = calculateUndertricksBonus(deal,
                        vulnerable.get(team.opposite()));
                over.addComponent(ScoreEntryOver.Type.UNDERTRICKS, overValue);
                addBonuses(deal, over, team);
                // At least one undertrick always scores 50 or more, so addOver is called without a
                // zero check.
                teamScore.addOver(over);

                // Over values for the team that did not make the contract.
                ScoreEntryOver oppositeOver = new ScoreEntryOver(deal);
                addBonuses(deal, oppositeOver, team.opposite());
                if (oppositeOver.getValue() != 0) {
                    teamScores.get(team.opposite()).addOver(oppositeOver);
                }
            }
            // Deals after the finishing deal are neither scored nor recorded in usedInScore.
            if (this.finished) break;
        }
    }

    /**
     * Unchecked; thrown when a switch meets a suit or doubled value it has no case for.
     */
    public static class InternalScoreException extends RuntimeException {

        /** Default serial number. */
        private static final long serialVersionUID = 4361676392114010783L;


        protected InternalScoreException(String s) {
            super(s);
        }
    }

    /**
     * Checks whether a given {@link Deal} was already used to calculate this score.
     * @param deal Deal to check.
     * @return <code>true</code> if the given <code>deal</code> was used in the score; <code>false</code> otherwise.
     */
    protected boolean isUsedInScore(Deal deal) {
        // True only for deals up to and including the one that finished the rubber.
        return this.usedInScore.contains(deal);
    }
}
