/*
 * Builds a fixed level layout in the constructor: twenty PlatformPoints entries holding coordinate
 * pairs, and twenty-six LevelNode rooms that each name one platform entry and list links to other
 * rooms. Rooms 0 to 19 use the platform of the same index, while rooms 20 to 25 reuse platforms
 * 15, 0, 1, 2, 4 and 6, so one PlatformPoints object can back several rooms. Each link carries a
 * target room and a vertical offset of 0, 96 or -96. Both lists are public and stay mutable after
 * construction, and getPlatformPoints reads from the same platform list.
 */
package com.game.level;

import java.util.ArrayList;

public class LevelData {

	/**
	 * Raw list of PlatformPoints, filled to exactly 20 entries by the constructor; every read
	 * needs a cast, and storing any other type here would make that cast throw ClassCastException.
	 */
	public ArrayList platformPoints;

	/**
	 * Raw list of 26 LevelNode rooms indexed 0 to 25; every link target set below falls in that
	 * range, so rooms.get on any target stays in bounds.
	 */
	public ArrayList rooms;

	/**
	 * Twenty values, each from 1 to 5, the same length as the platform list; static final fixes
	 * only the array reference, so its elements can still be written.
	 */
	public static final int difficulties[] = { 1, 3, 5, 1, 4, 1, 3, 4, 3, 3, 3, 3, 5, 5, 2, 5, 3, 5, 1, 4 };

	/**
	 * Both lists are filled with default objects before any get, because get on an index not yet
	 * added throws IndexOutOfBoundsException. Every write below relies on PlatformPoints
	 * allocating two fairy points, two star points, position and origin, and on LevelNode
	 * allocating at least seven children, since rooms 15 and 17 write children[6].
	 */
	public LevelData() {
		// Initial capacity equals the 20 entries added next, so the list does not grow during
		// construction.
		platformPoints = new ArrayList(20);
		for (int i = 0; i < 20; i++) {
			platformPoints.add(new PlatformPoints());
		}

		// Each platform block sets six pairs: two fairy points, two star points, position and
		// origin. In all twenty blocks position.x is less than origin.x, here 43 against 978.
		PlatformPoints points = (PlatformPoints) platformPoints.get(0);
		points.fairyPoints[0].setPosition(25, 360);
		points.fairyPoints[1].setPosition(688, 379);
		points.starPoints[0].setPosition(919, 406);
		// (-1, -1) is the only negative pair in the table; it is set for starPoints[1] here and on
		// platform 14, and for fairyPoints[1] on every platform except this one, so any reader of
		// these pairs has to tell it apart from the non-negative values.
		points.starPoints[1].setPosition(-1, -1);
		points.position.setPosition(43, 450);
		points.origin.setPosition(978, 439);

		points = (PlatformPoints) platformPoints.get(1);
		points.fairyPoints[0].setPosition(206, 597);
		// From this platform on, fairyPoints[1] is always (-1, -1); platform 0 is the only one
		// with two fairy positions.
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(533, 674);
		points.starPoints[1].setPosition(720, 676);
		points.position.setPosition(235, 683);
		points.origin.setPosition(770, 710);

		points = (PlatformPoints) platformPoints.get(2);
		points.fairyPoints[0].setPosition(67, 528);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(785, 501);
		points.starPoints[1].setPosition(492, 557);
		points.position.setPosition(92, 602);
		points.origin.setPosition(930, 534);

		points = (PlatformPoints) platformPoints.get(3);
		points.fairyPoints[0].setPosition(21, 247);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(522, 318);
		points.starPoints[1].setPosition(936, 323);
		points.position.setPosition(48, 354);
		points.origin.setPosition(980, 353);

		points = (PlatformPoints) platformPoints.get(4);
		points.fairyPoints[0].setPosition(153, 608);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(756, 669);
		points.starPoints[1].setPosition(512, 708);
		points.position.setPosition(179, 689);
		points.origin.setPosition(843, 688);

		points = (PlatformPoints) platformPoints.get(5);
		points.fairyPoints[0].setPosition(14, 221);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(519, 306);
		points.starPoints[1].setPosition(854, 361);
		points.position.setPosition(40, 305);
		points.origin.setPosition(979, 387);

		points = (PlatformPoints) platformPoints.get(6);
		points.fairyPoints[0].setPosition(24, 548);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(724, 443);
		points.starPoints[1].setPosition(729, 597);
		points.position.setPosition(45, 625);
		points.origin.setPosition(986, 618);

		points = (PlatformPoints) platformPoints.get(7);
		points.fairyPoints[0].setPosition(2, 307);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(524, 349);
		points.starPoints[1].setPosition(967, 391);
		// With position.x 2 and origin.x 1021, this entry has the widest x span of all twenty,
		// 1019.
		points.position.setPosition(2, 417);
		points.origin.setPosition(1021, 428);

		points = (PlatformPoints) platformPoints.get(8);
		points.fairyPoints[0].setPosition(27, 250);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(928, 269);
		points.starPoints[1].setPosition(608, 279);
		points.position.setPosition(46, 352);
		points.origin.setPosition(971, 305);

		points = (PlatformPoints) platformPoints.get(9);
		points.fairyPoints[0].setPosition(232, 202);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(736, 246);
		points.starPoints[1].setPosition(488, 260);
		points.position.setPosition(248, 281);
		points.origin.setPosition(777, 274);

		points = (PlatformPoints) platformPoints.get(10);
		points.fairyPoints[0].setPosition(24, 193);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(508, 203);
		points.starPoints[1].setPosition(506, 530);
		points.position.setPosition(45, 295);
		points.origin.setPosition(961, 253);

		points = (PlatformPoints) platformPoints.get(11);
		points.fairyPoints[0].setPosition(45, 375);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(632, 529);
		points.starPoints[1].setPosition(892, 546);
		points.position.setPosition(75, 490);
		points.origin.setPosition(929, 582);

		points = (PlatformPoints) platformPoints.get(12);
		points.fairyPoints[0].setPosition(132, 577);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(642, 539);
		points.starPoints[1].setPosition(912, 546);
		points.position.setPosition(162, 672);
		points.origin.setPosition(1022, 609);

		points = (PlatformPoints) platformPoints.get(13);
		points.fairyPoints[0].setPosition(37, 701);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(642, 721);
		points.starPoints[1].setPosition(912, 724);
		points.position.setPosition(63, 798);
		points.origin.setPosition(962, 760);

		// Platform 14 sets (-1, -1) for both second entries, leaving a single fairy point and a
		// single star point with real values.
		points = (PlatformPoints) platformPoints.get(14);
		points.fairyPoints[0].setPosition(291, 105);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(592, 181);
		points.starPoints[1].setPosition(-1, -1);
		points.position.setPosition(315, 213);
		points.origin.setPosition(707, 211);

		// This entry has the narrowest position-to-origin x span, 519 - 309 = 210; room 20 also
		// uses it.
		points = (PlatformPoints) platformPoints.get(15);
		points.fairyPoints[0].setPosition(303, 341);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(482, 362);
		points.starPoints[1].setPosition(412, 637);
		points.position.setPosition(309, 423);
		points.origin.setPosition(519, 402);

		points = (PlatformPoints) platformPoints.get(16);
		points.fairyPoints[0].setPosition(80, 384);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(872, 413);
		points.starPoints[1].setPosition(672, 417);
		points.position.setPosition(99, 516);
		points.origin.setPosition(922, 451);

		points = (PlatformPoints) platformPoints.get(17);
		points.fairyPoints[0].setPosition(45, 345);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(712, 343);
		points.starPoints[1].setPosition(322, 357);
		points.position.setPosition(61, 438);
		points.origin.setPosition(961, 424);

		points = (PlatformPoints) platformPoints.get(18);
		points.fairyPoints[0].setPosition(3, 235);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(884, 274);
		points.starPoints[1].setPosition(884, 471);
		points.position.setPosition(1, 374);
		points.origin.setPosition(1009, 502);

		points = (PlatformPoints) platformPoints.get(19);
		points.fairyPoints[0].setPosition(173, 624);
		points.fairyPoints[1].setPosition(-1, -1);
		points.starPoints[0].setPosition(909, 606);
		points.starPoints[1].setPosition(624, 644);
		points.position.setPosition(192, 724);
		points.origin.setPosition(1022, 656);

		// Capacity 26 matches the rooms added next. A room refers to its platform only through the
		// number in platformIndex, resolved later by getPlatformPoints; every value set below lies
		// in 0 to 19.
		rooms = new ArrayList(26);
		for (int i = 0; i < 26; i++) {
			rooms.add(new LevelNode());
		}

		// Each room sets platformIndex, then childCount, then exactly childCount children entries;
		// counts range from 2 to 7, and no room lists itself as a child.
		LevelNode node = (LevelNode) rooms.get(0);
		node.platformIndex = 0;
		node.childCount = 5;
		node.children[0].room = 3;
		node.children[0].offsetY = 0;
		node.children[1].room = 8;
		node.children[1].offsetY = 0;
		node.children[2].room = 15;
		node.children[2].offsetY = 0;
		node.children[3].room = 17;
		node.children[3].offsetY = 0;
		node.children[4].room = 21;
		// offsetY follows the target: -96 whenever a link goes to room 21, 96 for rooms 22, 24 and
		// 25, and 0 for every other target. A trip from 21 to 22 (+96) and back to 21 (-96) sums
		// to zero.
		node.children[4].offsetY = -96;

		node = (LevelNode) rooms.get(1);
		node.platformIndex = 1;
		node.childCount = 6;
		node.children[0].room = 2;
		node.children[0].offsetY = 0;
		node.children[1].room = 4;
		node.children[1].offsetY = 0;
		node.children[2].room = 6;
		node.children[2].offsetY = 0;
		node.children[3].room = 12;
		node.children[3].offsetY = 0;
		node.children[4].room = 13;
		node.children[4].offsetY = 0;
		node.children[5].room = 19;
		node.children[5].offsetY = 0;

		node = (LevelNode) rooms.get(2);
		node.platformIndex = 2;
		node.childCount = 6;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 22;
		node.children[1].offsetY = 96;
		node.children[2].room = 24;
		node.children[2].offsetY = 96;
		node.children[3].room = 6;
		node.children[3].offsetY = 0;
		node.children[4].room = 11;
		node.children[4].offsetY = 0;
		node.children[5].room = 16;
		node.children[5].offsetY = 0;

		node = (LevelNode) rooms.get(3);
		node.platformIndex = 3;
		node.childCount = 5;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 5;
		node.children[1].offsetY = 0;
		node.children[2].room = 7;
		node.children[2].offsetY = 0;
		node.children[3].room = 8;
		node.children[3].offsetY = 0;
		node.children[4].room = 10;
		node.children[4].offsetY = 0;

		node = (LevelNode) rooms.get(4);
		node.platformIndex = 4;
		node.childCount = 5;
		node.children[0].room = 1;
		node.children[0].offsetY = 0;
		node.children[1].room = 2;
		node.children[1].offsetY = 0;
		node.children[2].room = 6;
		node.children[2].offsetY = 0;
		node.children[3].room = 12;
		node.children[3].offsetY = 0;
		node.children[4].room = 19;
		node.children[4].offsetY = 0;

		node = (LevelNode) rooms.get(5);
		node.platformIndex = 5;
		node.childCount = 5;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 3;
		node.children[1].offsetY = 0;
		node.children[2].room = 7;
		node.children[2].offsetY = 0;
		node.children[3].room = 8;
		node.children[3].offsetY = 0;
		node.children[4].room = 15;
		node.children[4].offsetY = 0;

		node = (LevelNode) rooms.get(6);
		node.platformIndex = 6;
		node.childCount = 3;
		node.children[0].room = 1;
		node.children[0].offsetY = 0;
		node.children[1].room = 4;
		node.children[1].offsetY = 0;
		node.children[2].room = 19;
		node.children[2].offsetY = 0;

		node = (LevelNode) rooms.get(7);
		node.platformIndex = 7;
		node.childCount = 6;
		// Room 7's links are room 0's five links with room 0 itself added first, including the
		// same -96 link to room 21.
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 3;
		node.children[1].offsetY = 0;
		node.children[2].room = 8;
		node.children[2].offsetY = 0;
		node.children[3].room = 15;
		node.children[3].offsetY = 0;
		node.children[4].room = 17;
		node.children[4].offsetY = 0;
		node.children[5].room = 21;
		node.children[5].offsetY = -96;

		node = (LevelNode) rooms.get(8);
		node.platformIndex = 8;
		node.childCount = 5;
		node.children[0].room = 3;
		node.children[0].offsetY = 0;
		node.children[1].room = 5;
		node.children[1].offsetY = 0;
		node.children[2].room = 9;
		node.children[2].offsetY = 0;
		node.children[3].room = 10;
		node.children[3].offsetY = 0;
		node.children[4].room = 18;
		node.children[4].offsetY = 0;

		node = (LevelNode) rooms.get(9);
		node.platformIndex = 9;
		node.childCount = 5;
		node.children[0].room = 3;
		node.children[0].offsetY = 0;
		node.children[1].room = 5;
		node.children[1].offsetY = 0;
		node.children[2].room = 8;
		node.children[2].offsetY = 0;
		node.children[3].room = 10;
		node.children[3].offsetY = 0;
		node.children[4].room = 14;
		node.children[4].offsetY = 0;

		node = (LevelNode) rooms.get(10);
		node.platformIndex = 10;
		node.childCount = 3;
		node.children[0].room = 5;
		node.children[0].offsetY = 0;
		node.children[1].room = 9;
		node.children[1].offsetY = 0;
		node.children[2].room = 14;
		node.children[2].offsetY = 0;

		// Room 11 is the only room whose links all carry a non-zero offset, all +96, and the only
		// room linking to room 25.
		node = (LevelNode) rooms.get(11);
		node.platformIndex = 11;
		node.childCount = 3;
		node.children[0].room = 22;
		node.children[0].offsetY = 96;
		node.children[1].room = 24;
		node.children[1].offsetY = 96;
		node.children[2].room = 25;
		node.children[2].offsetY = 96;

		node = (LevelNode) rooms.get(12);
		node.platformIndex = 12;
		node.childCount = 3;
		node.children[0].room = 1;
		node.children[0].offsetY = 0;
		node.children[1].room = 24;
		node.children[1].offsetY = 96;
		node.children[2].room = 19;
		node.children[2].offsetY = 0;

		node = (LevelNode) rooms.get(13);
		node.platformIndex = 13;
		node.childCount = 4;
		node.children[0].room = 1;
		node.children[0].offsetY = 0;
		node.children[1].room = 4;
		node.children[1].offsetY = 0;
		node.children[2].room = 19;
		node.children[2].offsetY = 0;
		node.children[3].room = 20;
		node.children[3].offsetY = 0;

		node = (LevelNode) rooms.get(14);
		node.platformIndex = 14;
		node.childCount = 2;
		node.children[0].room = 3;
		node.children[0].offsetY = 0;
		node.children[1].room = 5;
		node.children[1].offsetY = 0;

		node = (LevelNode) rooms.get(15);
		node.platformIndex = 15;
		// Rooms 15 and 17 hold seven links each, the most of any room; they link to each other,
		// and room 16 links to both.
		node.childCount = 7;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 3;
		node.children[1].offsetY = 0;
		node.children[2].room = 7;
		node.children[2].offsetY = 0;
		node.children[3].room = 8;
		node.children[3].offsetY = 0;
		node.children[4].room = 11;
		node.children[4].offsetY = 0;
		node.children[5].room = 16;
		node.children[5].offsetY = 0;
		node.children[6].room = 17;
		node.children[6].offsetY = 0;

		node = (LevelNode) rooms.get(16);
		node.platformIndex = 16;
		node.childCount = 5;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 7;
		node.children[1].offsetY = 0;
		node.children[2].room = 9;
		node.children[2].offsetY = 0;
		node.children[3].room = 15;
		node.children[3].offsetY = 0;
		node.children[4].room = 17;
		node.children[4].offsetY = 0;

		node = (LevelNode) rooms.get(17);
		node.platformIndex = 17;
		node.childCount = 7;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 3;
		node.children[1].offsetY = 0;
		node.children[2].room = 7;
		node.children[2].offsetY = 0;
		node.children[3].room = 8;
		node.children[3].offsetY = 0;
		node.children[4].room = 9;
		node.children[4].offsetY = 0;
		node.children[5].room = 15;
		node.children[5].offsetY = 0;
		node.children[6].room = 16;
		node.children[6].offsetY = 0;

		node = (LevelNode) rooms.get(18);
		node.platformIndex = 18;
		node.childCount = 4;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 16;
		node.children[1].offsetY = 0;
		node.children[2].room = 17;
		node.children[2].offsetY = 0;
		node.children[3].room = 21;
		node.children[3].offsetY = -96;

		node = (LevelNode) rooms.get(19);
		node.platformIndex = 19;
		node.childCount = 3;
		node.children[0].room = 1;
		node.children[0].offsetY = 0;
		node.children[1].room = 4;
		node.children[1].offsetY = 0;
		node.children[2].room = 6;
		node.children[2].offsetY = 0;

		node = (LevelNode) rooms.get(20);
		// Room 20 uses platform entry 15 and has the same three links as room 19; only room 13
		// links to it.
		node.platformIndex = 15;
		node.childCount = 3;
		node.children[0].room = 1;
		node.children[0].offsetY = 0;
		node.children[1].room = 4;
		node.children[1].offsetY = 0;
		node.children[2].room = 6;
		node.children[2].offsetY = 0;
		// Room 21 shares platform 0 with room 0 and is the target of every -96 link; its links to
		// 22 and 24 carry +96, cancelling that shift on the way back.
		node = (LevelNode) rooms.get(21);
		node.platformIndex = 0;
		node.childCount = 3;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 22;
		node.children[1].offsetY = 96;
		node.children[2].room = 24;
		node.children[2].offsetY = 96;
		// Room 22 reuses platform 1 and links only to room 6 or back to room 21.
		node = (LevelNode) rooms.get(22);
		node.platformIndex = 1;
		node.childCount = 2;
		node.children[0].room = 6;
		node.children[0].offsetY = 0;
		node.children[1].room = 21;
		node.children[1].offsetY = -96;
		// Room 23 reuses platform 2 and links to four rooms, each with offset 0.
		node = (LevelNode) rooms.get(23);
		node.platformIndex = 2;
		node.childCount = 4;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 7;
		node.children[1].offsetY = 0;
		node.children[2].room = 8;
		node.children[2].offsetY = 0;
		node.children[3].room = 17;
		node.children[3].offsetY = 0;
		// Room 24 reuses platform 4 and has the same two links, with the same offsets, as room 22.
		node = (LevelNode) rooms.get(24);
		node.platformIndex = 4;
		node.childCount = 2;
		node.children[0].room = 6;
		node.children[0].offsetY = 0;
		node.children[1].room = 21;
		node.children[1].offsetY = -96;
		// Room 25 reuses platform 6 and links to rooms 0 and 16 with no vertical shift.
		node = (LevelNode) rooms.get(25);
		node.platformIndex = 6;
		node.childCount = 2;
		node.children[0].room = 0;
		node.children[0].offsetY = 0;
		node.children[1].room = 16;
		node.children[1].offsetY = 0;
	}

	/**
	 * Returns the stored entry itself, so changes to its points are seen by every room using that
	 * index; an index outside 0 to 19 makes ArrayList.get throw IndexOutOfBoundsException.
	 */
	public PlatformPoints getPlatformPoints(int platformIndex) {
		return (PlatformPoints) platformPoints.get(platformIndex);
	}
}
