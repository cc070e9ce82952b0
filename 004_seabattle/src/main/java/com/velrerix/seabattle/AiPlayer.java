/*
 * Plays the computer's side by firing at the shared static BoardSetup.playerGrid, where 0 is
 * water, 1 a ship cell, 2 a miss, 3 a hit and 4 a cell of a sunk ship. takeTurn either fires at a
 * random cell or, while hunting, hands off to chooseDirection, which probes one step from the last
 * hit on each of the four sides until that side is blocked. fire writes the outcome into the grid
 * and the result field. After each hit, markSunkShip looks for a ship whose cells are all hit,
 * turns those cells to 4 and ends the hunt. The probe state (target cell, axis lock, blocked
 * sides, direction) lives in fields between turns, and takeTurn calls itself until a shot lands on
 * a cell not fired at before.
 */
package com.velrerix.seabattle;

import java.util.Random;

/**
 * AI opponent that fires at the player's board
 * @class AiPlayer
 */

public class AiPlayer {
    
    private Random random = null;
    
    /**
     * The four flags mark sides of the target cell already ruled out: low row is row-1, high row
     * row+1, low column column-1 and high column column+1. When all four are set, the probe state
     * is reset.
     */
    private boolean lowRowBlocked = false;
    private boolean highRowBlocked = false;
    private boolean lowColBlocked = false;
    private boolean highColBlocked = false;
    /**
     * Set only when fire lands on a cell not fired at before (grid value 0 or 1); takeTurn repeats
     * itself while it stays false.
     */
    private boolean hitThisTurn = false;
    
    private byte prevResult = 0;
    /**
     * Outcome of the latest shot: 0 miss, 1 hit, 99 cell already fired at.
     */
    private byte result = 0;
    
    /**
     * Player ships still afloat, lowered each time a hit sinks one; being static, it is shared and
     * outlives any one AiPlayer.
     */
    public static byte shipsRemaining = 10;
    /**
     * Static flag set when a hit sinks a ship; the next takeTurn consumes it to clear the probe
     * state before random fire resumes.
     */
    private static boolean shipSunk = false;
    /**
     * True while a hit ship is still afloat, making the next turn probe next to the last hit
     * instead of firing at random. Each game's new AiPlayer starts without it.
     */
    private boolean hunting = false;
    private byte hitCount = 1;
    /**
     * Index in BoardSetup.computerShips of the computer ship most recently sunk through
     * markSunkShip with playerId 0; -1 until then.
     */
    public static int sunkIndex = -1;
    /**
     * 0 probes columns first and 1 probes rows first; it is picked at random whenever the hunt is
     * reset.
     */
    private byte direction = 0;
    
    /**
     * Cell the probes step out from: the last hit, moved along as further hits land.
     */
    private byte targetRow = 0;
    private byte targetCol = 0;
    /**
     * Axis lock: 2 means none; 1 means a row probe hit, so only row probes run; 0 means a column
     * probe hit, so only column probes run.
     */
    private byte targetAxis = 0;
    
    public static char level;
    
    public AiPlayer() {
        random = new Random();
        // Starts with no axis lock.
        targetAxis = 2;
        prevResult = 0;
    }
    
    /**
     * Fires until a shot lands on a fresh cell, re-entering itself for cells already fired at, for
     * blocked probes and for the reset turn. Because result is a field, the value tested at the
     * end is the one left by the innermost shot. That shot was fresh, so the method returns true
     * only for a hit.
     */
    public boolean takeTurn() {
        hitThisTurn = false;
        
        if (hunting) {
            chooseDirection();
        } else if (shipSunk || (lowRowBlocked && highRowBlocked && lowColBlocked && highColBlocked)) {
            // A sunk ship or four blocked sides ends the hunt. This branch only clears the state
            // and fires nothing, so hitThisTurn stays false and the repeat call below fires at
            // random.
            lowRowBlocked = false;
            highRowBlocked = false;
            lowColBlocked = false;
            highColBlocked = false;
            targetAxis = 2;
            shipSunk = false;
            direction = (byte)(Math.abs(random.nextInt()) % 2);
            result = 0;
        } else {
            // Row 0..8 and column 0..9, the grid's bounds.
            targetRow = (byte)(Math.abs(random.nextInt()) % 9);
            targetCol = (byte)(Math.abs(random.nextInt()) % 10);
            // A cell next to a sunk ship cannot hold another ship, so it is skipped by drawing
            // again.
            if (isCellFree(targetRow, targetCol)) {
                fire(targetRow, targetCol);
            } else {
                takeTurn();
            }
        }
        
        prevResult = result;
        
        // A repeated cell, a blocked probe or the reset branch leaves hitThisTurn false. Clearing
        // four blocked sides first lets the repeated call carry on instead of finding nothing to
        // probe.
        if (!hitThisTurn) {
            if (lowRowBlocked && highRowBlocked && lowColBlocked && highColBlocked) {
                lowRowBlocked = false;
                highRowBlocked = false;
                lowColBlocked = false;
                highColBlocked = false;
                targetAxis = 2;
            }
            takeTurn();
        }
        
        if (result == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Shoots one cell and returns 1 for a hit, otherwise 0. A 0 cell becomes 2 and a 1 cell
     * becomes 3, and on a hit markSunkShip decides whether the hunt goes on or the ship is counted
     * sunk. Cells already 2 or 3 are left as they are and give result 99, so callers can tell them
     * from a fresh miss.
     */
    public byte fire(byte row, byte col) {
        switch (BoardSetup.playerGrid[row][col]) {
            case 0:
                hitCount++;
                hitThisTurn = true;
                BoardSetup.playerGrid[row][col] = 2;
                result = 0;
                return 0;
            case 1:
                hitCount++;
                hitThisTurn = true;
                result = 1;
                BoardSetup.playerGrid[row][col] = 3;
                if (markSunkShip((byte)1)) {
                    shipsRemaining--;
                    shipSunk = true;
                    hunting = false;
                } else {
                    hunting = true;
                }
                return 1;
            case 2:
                hitThisTurn = false;
                result = 99;
                return 0;
            case 3:
                hitThisTurn = false;
                result = 99;
                return 0;
            default:
                return 0;
        }
    }
    
    /**
     * Runs at most one probe per call: the first side that is neither blocked nor excluded by
     * targetAxis. Direction 0 tries low column, high column, low row, high row; direction 1 tries
     * the row sides first. If no side qualifies, nothing is fired.
     */
    public void chooseDirection() {
        switch (direction) {
            case 0:
                if (!lowColBlocked && targetAxis != 1) {
                    probeLowCol();
                } else if (!highColBlocked && targetAxis != 1) {
                    probeHighCol();
                } else if (!lowRowBlocked && targetAxis != 0) {
                    probeLowRow();
                } else if (!highRowBlocked && targetAxis != 0) {
                    probeHighRow();
                }
                break;
            case 1:
                if (!lowRowBlocked && targetAxis != 0) {
                    probeLowRow();
                } else if (!highRowBlocked && targetAxis != 0) {
                    probeHighRow();
                } else if (!lowColBlocked && targetAxis != 1) {
                    probeLowCol();
                } else if (!highColBlocked && targetAxis != 1) {
                    probeHighCol();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns false when the cell or any of its up to eight neighbours holds 4. The window is
     * clipped at the grid edges, so at (0,0) only rows 0..1 and columns 0..1 are read.
     */
    public boolean isCellFree(byte row, byte col) {
        byte rowMin = (row - 1 >= 0) ? (byte)(row - 1) : row;
        byte rowMax = (row + 1 < 9) ? (byte)(row + 1) : row;
        byte colMin = (col - 1 >= 0) ? (byte)(col - 1) : col;
        byte colMax = (col + 1 < 10) ? (byte)(col + 1) : col;
        
        for (byte i = rowMin; i <= rowMax; i++) {
            for (byte j = colMin; j <= colMax; j++) {
                if (BoardSetup.playerGrid[i][j] == 4) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Fires at targetRow-1. A hit moves the target there and locks the axis to rows. A fresh miss
     * blocks the low side and keeps the target on the last hit: from (4,5), a miss at (3,5) leaves
     * targetRow at 4. The top edge, a cell next to a sunk ship or a cell already fired at also
     * blocks the side.
     */
    private void probeLowRow() {
        if ((targetRow - 1) >= 0) {
            if (isCellFree((byte)(targetRow - 1), targetCol)) {
                fire((byte)(targetRow - 1), targetCol);
                if (result != 99) {
                    targetRow--;
                } else {
                    lowRowBlocked = true;
                }
                if (result == 1) {
                    targetAxis = 1;
                } else if (result == 0) {
                    lowRowBlocked = true;
                    targetRow++;
                }
            } else {
                lowRowBlocked = true;
            }
        } else {
            lowRowBlocked = true;
        }
    }
    
    /**
     * Mirror of probeLowRow toward row+1, with one difference: when the axis is locked to rows, a
     * cell already fired at moves the target onto it instead of blocking. Example: hits at (4,5)
     * then (3,5), target 3, low side blocked. Firing at (4,5) gives 99, the target moves to 4, and
     * the repeated turn fires at (5,5).
     */
    private void probeHighRow() {
        if ((targetRow + 1) < 9 && !highRowBlocked) {
            if (isCellFree((byte)(targetRow + 1), targetCol)) {
                fire((byte)(targetRow + 1), targetCol);
                if (result != 99) {
                    targetRow++;
                } else if (targetAxis == 1) {
                    targetRow++;
                } else {
                    highRowBlocked = true;
                }
                if (result == 1) {
                    targetAxis = 1;
                } else if (result == 0) {
                    highRowBlocked = true;
                    targetRow--;
                }
            } else {
                highRowBlocked = true;
            }
        } else {
            highRowBlocked = true;
        }
    }
    
    /**
     * Column twin of probeLowRow toward column-1; a hit locks the axis to columns (targetAxis 0).
     */
    private void probeLowCol() {
        if ((targetCol - 1) >= 0 && !lowColBlocked) {
            if (isCellFree(targetRow, (byte)(targetCol - 1))) {
                fire(targetRow, (byte)(targetCol - 1));
                if (result != 99) {
                    targetCol--;
                } else {
                    lowColBlocked = true;
                }
                if (result == 1) {
                    targetAxis = 0;
                } else if (result == 0) {
                    lowColBlocked = true;
                    targetCol++;
                }
            } else {
                lowColBlocked = true;
            }
        } else {
            lowColBlocked = true;
        }
    }
    
    /**
     * Column twin of probeHighRow: with the axis locked to columns, an already fired cell at
     * column+1 moves the target over it instead of blocking the side.
     */
    private void probeHighCol() {
        if ((targetCol + 1) < 10 && !highColBlocked) {
            if (isCellFree(targetRow, (byte)(targetCol + 1))) {
                fire(targetRow, (byte)(targetCol + 1));
                if (result != 99) {
                    targetCol++;
                } else if (targetAxis == 0) {
                    targetCol++;
                } else {
                    highColBlocked = true;
                }
                if (result == 1) {
                    targetAxis = 0;
                } else if (result == 0) {
                    highColBlocked = true;
                    targetCol--;
                }
            } else {
                highColBlocked = true;
            }
        } else {
            highColBlocked = true;
        }
    }
    
    /**
     * Scans the ten entries of the chosen ship table (playerId 0 computer, 1 player; each entry
     * holds row, column, orientation 0 across or 1 down, size and a sunk flag), skipping entries
     * already flagged. The first ship whose cells are all 3 is flagged, its cells set to 4 and
     * true returned, so one call marks at most one ship. Any other playerId returns false at once.
     */
    public boolean markSunkShip(byte playerId) {
        for (byte i = 0; i < 10; i++) {
            switch (playerId) {
                case 0:
                    byte row = BoardSetup.computerShips[i][0];
                    byte col = BoardSetup.computerShips[i][1];
                    byte orientation = BoardSetup.computerShips[i][2];
                    byte size = BoardSetup.computerShips[i][3];
                    
                    if (BoardSetup.computerShips[i][4] == 1) {
                        continue;
                    }
                    
                    switch (orientation) {
                        case 0:
                            if (isShipSunk(row, col, orientation, size, (byte)0)) {
                                BoardSetup.computerShips[i][4] = 1;
                                // Only the computer side records sunkIndex.
                                sunkIndex = i;
                                for (byte j = col; j < col + size; j++) {
                                    BoardSetup.computerGrid[row][j] = 4;
                                }
                                return true;
                            }
                            break;
                        case 1:
                            if (isShipSunk(row, col, orientation, size, (byte)0)) {
                                BoardSetup.computerShips[i][4] = 1;
                                sunkIndex = i;
                                for (byte j = row; j < row + size; j++) {
                                    BoardSetup.computerGrid[j][col] = 4;
                                }
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    byte cRow = BoardSetup.playerShips[i][0];
                    byte cCol = BoardSetup.playerShips[i][1];
                    byte cOrientation = BoardSetup.playerShips[i][2];
                    byte cSize = BoardSetup.playerShips[i][3];
                    
                    if (BoardSetup.playerShips[i][4] == 1) {
                        continue;
                    }
                    
                    switch (cOrientation) {
                        case 0:
                            if (isShipSunk(cRow, cCol, cOrientation, cSize, (byte)1)) {
                                BoardSetup.playerShips[i][4] = 1;
                                for (byte j = cCol; j < cCol + cSize; j++) {
                                    BoardSetup.playerGrid[cRow][j] = 4;
                                }
                                return true;
                            }
                            break;
                        case 1:
                            if (isShipSunk(cRow, cCol, cOrientation, cSize, (byte)1)) {
                                BoardSetup.playerShips[i][4] = 1;
                                for (byte j = cRow; j < cRow + cSize; j++) {
                                    BoardSetup.playerGrid[j][cCol] = 4;
                                }
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    return false;
            }
        }
        return false;
    }
    
    /**
     * True when every cell the ship covers holds 3. For example, a size-3 ship across at (2,4)
     * needs (2,4), (2,5) and (2,6).
     */
    public boolean isShipSunk(byte row, byte col, byte orientation, byte size, byte playerId) {
        switch (playerId) {
            case 0:
                switch (orientation) {
                    case 0:
                        for (byte i = col; i < col + size; i++) {
                            if (BoardSetup.computerGrid[row][i] != 3) {
                                return false;
                            }
                        }
                        return true;
                    case 1:
                        for (byte i = row; i < row + size; i++) {
                            if (BoardSetup.computerGrid[i][col] != 3) {
                                return false;
                            }
                        }
                        return true;
                    default:
                        break;
                }
                break;
            case 1:
                switch (orientation) {
                    case 0:
                        for (byte i = col; i < col + size; i++) {
                            if (BoardSetup.playerGrid[row][i] != 3) {
                                return false;
                            }
                        }
                        return true;
                    case 1:
                        for (byte i = row; i < row + size; i++) {
                            if (BoardSetup.playerGrid[i][col] != 3) {
                                return false;
                            }
                        }
                        return true;
                    default:
                        break;
                }
                break;
            default:
                return true;
        }
        return true;
    }
}
