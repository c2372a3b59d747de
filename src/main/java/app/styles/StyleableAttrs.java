/*
 * Groups attribute ids into 85 public constant arrays, one for each set of attributes that are
 * read together. The class has no methods and no instance state. Each non-empty array lists its
 * ids in strictly ascending order, with no id repeated inside one array. The same id may appear in
 * several arrays; 16843161, for example, is in attrIds10, attrIds11 and attrIds75. Because an
 * array is indexed by position, adding or removing an earlier entry moves the index of every id
 * after it. Each field is created once, when the class initializes.
 */
package app.styles;

/**
 * Attribute id arrays used to read styled attributes.
 */
public abstract class StyleableAttrs {

  /**
   * At 29 ids this array is the largest of the early groups. It shares 2130968628, 2130968629,
   * 2130968822, 2130969037 and 2130969117 with attrIds05. The two fields are separate literals, so
   * an edit to one list does not reach the other, and the shared ids sit at different indices in
   * each.
   */
  public static final
  int[] attrIds01 = {
      2130968628,
      2130968629,
      2130968630,
      2130968734,
      2130968735,
      2130968736,
      2130968737,
      2130968738,
      2130968739,
      2130968753,
      2130968758,
      2130968759,
      2130968778,
      2130968822,
      2130968827,
      2130968832,
      2130968833,
      2130968835,
      2130968847,
      2130968857,
      2130968948,
      2130968962,
      2130968980,
      2130968984,
      2130968985,
      2130969034,
      2130969037,
      2130969107,
      2130969117,
  };

  /**
   * Its only valid index is 0. The same id also opens attrIds36 and attrIds51, at index 0 in both,
   * but attrIds02 is a separate array from either.
   */
  public static final
  int[] attrIds02 = {
      16842931,
  };

  /**
   * This id also appears in attrIds25 at index 0, in attrIds32 at index 3 and in attrIds34 at
   * index 11. An index found in this one-entry array cannot be carried over to the larger ones.
   */
  public static final
  int[] attrIds03 = {
      16843071,
  };

  /**
   * This is a zero-length list for a caller that reads no attributes. Any index into it throws
   * ArrayIndexOutOfBoundsException. Because it has no elements, the one shared instance has
   * nothing that can be overwritten.
   */
  public static final
  int[] emptyAttrIds = new int[0];

  /**
   * Indices follow position. Here 2130968822 is at index 3, so inserting an id between 2130968711
   * and 2130968822 would move it to 4 and move 2130969037 and 2130969117 from 4 and 5 to 5 and 6.
   */
  public static final
  int[] attrIds05 = {
      2130968628,
      2130968629,
      2130968711,
      2130968822,
      2130969037,
      2130969117,
  };

  public static final
  int[] attrIds06 = {
      2130968784,
      2130968848,
  };

  /**
   * The three ids run consecutively from 2130968610 to 2130968612, so here indices 0, 1 and 2
   * match the numeric order one for one.
   */
  public static final
  int[] attrIds07 = {
      2130968610,
      2130968611,
      2130968612,
  };

  public static final
  int[] attrIds08 = {
      16842994,
      2130968664,
      2130968665,
      2130968937,
      2130968938,
      2130968959,
      2130969010,
      2130969011,
  };

  /**
   * This array holds the same six ids in the same order as attrIds74. The two fields are distinct
   * array objects, so comparing them with == gives false, and a write to an element of one leaves
   * the other unchanged.
   */
  public static final
  int[] attrIds09 = {
      16843036,
      16843156,
      16843157,
      16843158,
      16843532,
      16843533,
  };

  /**
   * Here 16843161 sits at index 1, while in attrIds11 and attrIds75 it is at index 0. Code that
   * reads the id through this array must use index 1.
   */
  public static final
  int[] attrIds10 = {
      16842960,
      16843161,
  };

  public static final
  int[] attrIds11 = {
      16843161,
      16843849,
      16843850,
      16843851,
  };

  public static final
  int[] attrIds12 = {
      16842964,
      16843919,
      16844096,
      2130968778,
      2130968785,
      2130968930,
  };

  public static final
  int[] attrIds13 = {
      2130969024,
      2130969025,
      2130969026,
      2130969027,
  };

  public static final
  int[] attrIds14 = {
      2130968928,
      2130968929,
  };

  public static final
  int[] attrIds15 = {
      16843033,
      2130969021,
      2130969105,
      2130969106,
  };

  public static final
  int[] attrIds16 = {
      16843074,
      2130969102,
      2130969103,
      2130969104,
  };

  public static final
  int[] attrIds17 = {
      16842804,
      16843117,
      16843118,
      16843119,
      16843120,
      16843666,
      16843667,
  };

  /**
   * There are 21 ids. The first, 16842804, also opens attrIds17, attrIds26 and attrIds81 at index
   * 0, which keeps its position the same in all four arrays.
   */
  public static final
  int[] attrIds18 = {
      16842804,
      2130968623,
      2130968624,
      2130968625,
      2130968626,
      2130968627,
      2130968763,
      2130968764,
      2130968765,
      2130968766,
      2130968768,
      2130968769,
      2130968770,
      2130968771,
      2130968804,
      2130968807,
      2130968816,
      2130968867,
      2130968931,
      2130969069,
      2130969095,
  };

  /**
   * At 125 entries this is the largest array in the class. Every id is distinct and ascending, so
   * each position from 0 through 124 names exactly one id. A single insertion near the front
   * shifts well over a hundred indices.
   */
  public static final
  int[] attrIds19 = {
      16842839,
      16842926,
      2130968576,
      2130968577,
      2130968578,
      2130968579,
      2130968580,
      2130968581,
      2130968582,
      2130968583,
      2130968584,
      2130968585,
      2130968586,
      2130968587,
      2130968588,
      2130968590,
      2130968591,
      2130968592,
      2130968593,
      2130968594,
      2130968595,
      2130968596,
      2130968597,
      2130968598,
      2130968599,
      2130968600,
      2130968601,
      2130968602,
      2130968603,
      2130968604,
      2130968605,
      2130968606,
      2130968609,
      2130968613,
      2130968614,
      2130968615,
      2130968616,
      2130968622,
      2130968643,
      2130968657,
      2130968658,
      2130968659,
      2130968660,
      2130968661,
      2130968667,
      2130968668,
      2130968679,
      2130968684,
      2130968717,
      2130968718,
      2130968719,
      2130968720,
      2130968721,
      2130968722,
      2130968723,
      2130968724,
      2130968725,
      2130968728,
      2130968746,
      2130968755,
      2130968756,
      2130968757,
      2130968760,
      2130968762,
      2130968773,
      2130968774,
      2130968775,
      2130968776,
      2130968777,
      2130968832,
      2130968846,
      2130968933,
      2130968934,
      2130968935,
      2130968936,
      2130968939,
      2130968940,
      2130968941,
      2130968942,
      2130968943,
      2130968944,
      2130968945,
      2130968946,
      2130968947,
      2130968971,
      2130968972,
      2130968973,
      2130968979,
      2130968981,
      2130968989,
      2130968990,
      2130968991,
      2130968992,
      2130969001,
      2130969002,
      2130969003,
      2130969004,
      2130969018,
      2130969019,
      2130969041,
      2130969080,
      2130969081,
      2130969082,
      2130969083,
      2130969085,
      2130969086,
      2130969087,
      2130969088,
      2130969091,
      2130969092,
      2130969119,
      2130969120,
      2130969121,
      2130969122,
      2130969129,
      2130969131,
      2130969132,
      2130969133,
      2130969134,
      2130969135,
      2130969136,
      2130969137,
      2130969138,
      2130969139,
      2130969140,
  };

  /**
   * The leading id 2130968631 is at index 0 here and in attrIds39, but at index 4 in attrIds54,
   * after four smaller ids.
   */
  public static final
  int[] attrIds20 = {
      2130968631,
      2130968793,
      2130968794,
      2130968795,
      2130968796,
      2130968828,
  };

  /**
   * This array shares 2130968778, 2130968851, 2130968856, 2130968863 and 2130968958 with
   * attrIds62. For example, 2130968778 is at index 0 here but at index 3 in attrIds62, which
   * places three smaller ids before it.
   */
  public static final
  int[] attrIds21 = {
      2130968778,
      2130968851,
      2130968853,
      2130968855,
      2130968856,
      2130968861,
      2130968862,
      2130968863,
      2130968866,
      2130968958,
  };

  public static final
  int[] attrIds22 = {
      2130968637,
      2130968638,
      2130968640,
      2130968641,
  };

  public static final
  int[] attrIds23 = {
      2130968617,
  };

  public static final
  int[] attrIds24 = {
      2130968988,
      2130969005,
  };

  /**
   * The first two ids, 16843071 and 16843072, also stand side by side in attrIds32 at indices 3
   * and 4 and in attrIds34 at indices 11 and 12.
   */
  public static final
  int[] attrIds25 = {
      16843071,
      16843072,
      2130968671,
      2130968672,
      2130968673,
      2130968674,
      2130968675,
      2130968676,
      2130968740,
      2130968741,
      2130968742,
      2130968743,
      2130968744,
  };

  public static final
  int[] attrIds26 = {
      16842804,
      16842923,
      16843039,
      16843087,
      16843237,
      2130968681,
      2130968682,
      2130968683,
      2130968685,
      2130968686,
      2130968687,
      2130968689,
      2130968690,
      2130968691,
      2130968692,
      2130968693,
      2130968694,
      2130968699,
      2130968700,
      2130968701,
      2130968704,
      2130968705,
      2130968706,
      2130968707,
      2130968708,
      2130968709,
      2130968710,
      2130968826,
      2130968836,
      2130968840,
      2130968994,
      2130969008,
      2130969093,
      2130969096,
  };

  public static final
  int[] attrIds27 = {
      2130968680,
      2130968695,
      2130968696,
      2130968697,
      2130969012,
      2130969013,
  };

  public static final
  int[] attrIds28 = {
      2130968714,
      2130968715,
      2130968745,
      2130968786,
      2130968787,
      2130968788,
      2130968789,
      2130968790,
      2130968791,
      2130968792,
      2130968996,
      2130968998,
      2130969029,
      2130969107,
      2130969108,
      2130969118,
  };

  public static final
  int[] attrIds29 = {
      2130968873,
      2130968874,
  };

  public static final
  int[] attrIds30 = {
      16843173,
      16843551,
      16844359,
      2130968618,
      2130968865,
  };

  public static final
  int[] attrIds31 = {
      16843015,
      2130968662,
      2130968669,
      2130968670,
  };

  /**
   * The 60 ids from 2130968634 onward here match those in attrIds34, except that this array also
   * holds 2130968730 and ends with 2130968927. So attrIds34 is not a prefix of this list, and
   * shared ids fall at different indices in the two.
   */
  public static final
  int[] attrIds32 = {
      16842948,
      16843039,
      16843040,
      16843071,
      16843072,
      2130968634,
      2130968635,
      2130968678,
      2130968730,
      2130968731,
      2130968875,
      2130968876,
      2130968877,
      2130968878,
      2130968879,
      2130968880,
      2130968881,
      2130968882,
      2130968883,
      2130968884,
      2130968885,
      2130968886,
      2130968887,
      2130968888,
      2130968889,
      2130968890,
      2130968891,
      2130968892,
      2130968893,
      2130968894,
      2130968895,
      2130968896,
      2130968897,
      2130968898,
      2130968899,
      2130968900,
      2130968901,
      2130968902,
      2130968903,
      2130968904,
      2130968905,
      2130968906,
      2130968907,
      2130968908,
      2130968909,
      2130968910,
      2130968911,
      2130968912,
      2130968913,
      2130968914,
      2130968915,
      2130968917,
      2130968918,
      2130968919,
      2130968920,
      2130968921,
      2130968922,
      2130968923,
      2130968924,
      2130968927,
  };

  public static final
  int[] attrIds33 = {
      2130968732,
      2130968779,
  };

  /**
   * At 80 entries this is the second-largest array. It opens with 27 ids below 2130968634, then
   * the run it shares with attrIds32. 2130968634 therefore sits at index 27 here but at index 5 in
   * attrIds32.
   */
  public static final
  int[] attrIds34 = {
      16842948,
      16842960,
      16842972,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843701,
      16843702,
      16843770,
      16843840,
      2130968634,
      2130968635,
      2130968678,
      2130968731,
      2130968875,
      2130968876,
      2130968877,
      2130968878,
      2130968879,
      2130968880,
      2130968881,
      2130968882,
      2130968883,
      2130968884,
      2130968885,
      2130968886,
      2130968887,
      2130968888,
      2130968889,
      2130968890,
      2130968891,
      2130968892,
      2130968893,
      2130968894,
      2130968895,
      2130968896,
      2130968897,
      2130968898,
      2130968899,
      2130968900,
      2130968901,
      2130968902,
      2130968903,
      2130968904,
      2130968905,
      2130968906,
      2130968907,
      2130968908,
      2130968909,
      2130968910,
      2130968911,
      2130968912,
      2130968913,
      2130968914,
      2130968915,
      2130968917,
      2130968918,
      2130968919,
      2130968920,
      2130968921,
      2130968922,
      2130968923,
      2130968924,
  };

  public static final
  int[] attrIds35 = {
      2130968864,
      2130969028,
  };

  public static final
  int[] attrIds36 = {
      16842931,
      2130968870,
      2130968871,
      2130968872,
      2130968916,
      2130968925,
      2130968926,
  };

  /**
   * These two ids are the first two entries of attrIds56. Indices 0 and 1 therefore name the same
   * ids in both arrays, but only that prefix matches.
   */
  public static final
  int[] attrIds37 = {
      2130968646,
      2130968647,
  };

  public static final
  int[] attrIds38 = {
      2130968620,
      2130968621,
      2130968633,
      2130968716,
      2130968767,
      2130968819,
      2130969017,
      2130969098,
  };

  public static final
  int[] attrIds39 = {
      2130968631,
      2130968632,
      2130968642,
      2130968778,
      2130968797,
      2130968798,
      2130968826,
      2130968834,
      2130968955,
      2130968983,
      2130968994,
      2130969008,
      2130969128,
  };

  public static final
  int[] attrIds40 = {
      2130968636,
  };

  public static final
  int[] attrIds41 = {
      2130968858,
      2130968932,
  };

  public static final
  int[] attrIds42 = {
      2130968808,
      2130968809,
      2130968810,
      2130968811,
      2130968812,
      2130968813,
      2130968814,
  };

  public static final
  int[] attrIds43 = {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130968806,
      2130968815,
      2130968816,
      2130968817,
      2130969127,
  };

  public static final
  int[] attrIds44 = {
      16843017,
      16843264,
      2130968818,
  };

  /**
   * This array holds the same ids as attrIds46, with 16842960 inserted between them. As a result,
   * 16842961 is at index 2 here but at index 1 in attrIds46.
   */
  public static final
  int[] attrIds45 = {
      16842755,
      16842960,
      16842961,
  };

  public static final
  int[] attrIds46 = {
      16842755,
      16842961,
  };

  public static final
  int[] attrIds47 = {
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051,
  };

  public static final
  int[] attrIds48 = {
      16843173,
      16844052,
  };

  /**
   * This lone id also opens attrIds32, attrIds34 and attrIds66 at index 0. In attrIds50 it is at
   * index 1, because 16842927 is smaller and precedes it.
   */
  public static final
  int[] attrIds49 = {
      16842948,
  };

  public static final
  int[] attrIds50 = {
      16842927,
      16842948,
      16843046,
      16843047,
      16843048,
      2130968759,
      2130968761,
      2130968957,
      2130969007,
  };

  public static final
  int[] attrIds51 = {
      16842931,
      16842996,
      16842997,
      16843137,
  };

  public static final
  int[] attrIds52 = {
      16843436,
      16843437,
  };

  public static final
  int[] attrIds53 = {
      2130968703,
      2130968844,
      2130968845,
  };

  /**
   * There are 16 ids. The last two, 2130969030 and 2130969031, sit at indices 14 and 15 and form
   * the whole of attrIds55, where they are at indices 0 and 1.
   */
  public static final
  int[] attrIds54 = {
      16843191,
      16843192,
      16843193,
      16843194,
      2130968631,
      2130968632,
      2130968748,
      2130968835,
      2130968837,
      2130968838,
      2130968839,
      2130968841,
      2130968842,
      2130968994,
      2130969030,
      2130969031,
  };

  public static final
  int[] attrIds55 = {
      2130969030,
      2130969031,
  };

  public static final
  int[] attrIds56 = {
      2130968646,
      2130968647,
      2130968688,
      2130968698,
      2130968702,
      2130968717,
      2130968718,
      2130968724,
      2130968725,
      2130968727,
      2130968777,
      2130968805,
      2130968950,
      2130968951,
      2130968963,
      2130968997,
      2130969014,
      2130969065,
      2130969070,
      2130969071,
      2130969072,
      2130969073,
      2130969074,
      2130969075,
      2130969076,
      2130969077,
      2130969078,
      2130969079,
      2130969084,
      2130969089,
      2130969090,
      2130969094,
  };

  public static final
  int[] attrIds57 = {
      2130968859,
  };

  /**
   * Five of these six ids also appear in attrIds59. The sixth, 16843232, is absent there, so this
   * array is not a subset of attrIds59.
   */
  public static final
  int[] attrIds58 = {
      16842766,
      16842960,
      16843156,
      16843230,
      16843231,
      16843232,
  };

  /**
   * There are 23 ids. Here 2130968841 and 2130968842 are at indices 18 and 19, while attrIds54
   * holds the same pair at indices 11 and 12.
   */
  public static final
  int[] attrIds59 = {
      16842754,
      16842766,
      16842960,
      16843014,
      16843156,
      16843230,
      16843231,
      16843233,
      16843234,
      16843235,
      16843236,
      16843237,
      16843375,
      2130968589,
      2130968607,
      2130968608,
      2130968619,
      2130968733,
      2130968841,
      2130968842,
      2130968965,
      2130969006,
      2130969123,
  };

  public static final
  int[] attrIds60 = {
      16842926,
      16843052,
      16843053,
      16843054,
      16843055,
      16843056,
      16843057,
      2130968982,
      2130969032,
  };

  public static final
  int[] attrIds61 = {
      2130968954,
      2130968956,
  };

  public static final
  int[] attrIds62 = {
      16842964,
      16842973,
      16843039,
      2130968778,
      2130968821,
      2130968851,
      2130968852,
      2130968854,
      2130968856,
      2130968860,
      2130968863,
      2130968958,
  };

  public static final
  int[] attrIds63 = {
      16843126,
      16843465,
      2130968966,
  };

  public static final
  int[] attrIds64 = {
      2130969023,
  };

  public static final
  int[] attrIds65 = {
      2130968967,
      2130968970,
  };

  public static final
  int[] attrIds66 = {
      16842948,
      16842993,
      2130968799,
      2130968800,
      2130968801,
      2130968802,
      2130968803,
      2130968869,
      2130968993,
      2130969016,
      2130969022,
  };

  public static final
  int[] attrIds67 = {
      2130968849,
  };

  public static final
  int[] attrIds68 = {
      2130968639,
  };

  public static final
  int[] attrIds69 = {
      16842970,
      16843039,
      16843296,
      16843364,
      2130968704,
      2130968729,
      2130968754,
      2130968820,
      2130968843,
      2130968868,
      2130968986,
      2130968987,
      2130968999,
      2130969000,
      2130969033,
      2130969038,
      2130969130,
  };

  public static final
  int[] attrIds70 = {
      2130968666,
      2130968726,
      2130968995,
  };

  public static final
  int[] attrIds71 = {
      2130969014,
      2130969015,
  };

  public static final
  int[] attrIds72 = {
      16843039,
      2130968778,
      2130968952,
  };

  public static final
  int[] attrIds73 = {
      16842930,
      16843126,
      16843131,
      16843362,
      2130968980,
  };

  /**
   * This array repeats the contents of attrIds09 exactly, but as its own instance. Any change to
   * either list must be made to both for the two to keep matching.
   */
  public static final
  int[] attrIds74 = {
      16843036,
      16843156,
      16843157,
      16843158,
      16843532,
      16843533,
  };

  /**
   * With one entry, the only valid index is 0. The id also begins attrIds11 and is the second
   * entry of attrIds10.
   */
  public static final
  int[] attrIds75 = {
      16843161,
  };

  public static final
  int[] attrIds76 = {
      16843044,
      16843045,
      16843074,
      2130969009,
      2130969020,
      2130969039,
      2130969040,
      2130969042,
      2130969099,
      2130969100,
      2130969101,
      2130969124,
      2130969125,
      2130969126,
  };

  public static final
  int[] attrIds77 = {
      16842754,
      16842994,
      16843087,
  };

  /**
   * These 25 ids run upward from 2130969043 to 2130969068 with 2130969065 left out; that id
   * appears in attrIds56 instead. Because of the gap, 2130969066 is at index 22, not 23.
   */
  public static final
  int[] attrIds78 = {
      2130969043,
      2130969044,
      2130969045,
      2130969046,
      2130969047,
      2130969048,
      2130969049,
      2130969050,
      2130969051,
      2130969052,
      2130969053,
      2130969054,
      2130969055,
      2130969056,
      2130969057,
      2130969058,
      2130969059,
      2130969060,
      2130969061,
      2130969062,
      2130969063,
      2130969064,
      2130969066,
      2130969067,
      2130969068,
  };

  /**
   * The last four ids, 2130968807, 2130968816, 2130969069 and 2130969095, also appear in
   * attrIds18. Here they sit at indices 12 to 15, after twelve smaller ids.
   */
  public static final
  int[] attrIds79 = {
      16842901,
      16842902,
      16842903,
      16842904,
      16842906,
      16842907,
      16843105,
      16843106,
      16843107,
      16843108,
      16843692,
      16844165,
      2130968807,
      2130968816,
      2130969069,
      2130969095,
  };

  public static final
  int[] attrIds80 = {
      16842906,
      16843088,
      2130968648,
      2130968649,
      2130968650,
      2130968651,
      2130968652,
      2130968653,
      2130968654,
      2130968655,
      2130968656,
      2130968749,
      2130968750,
      2130968751,
      2130968752,
      2130968782,
      2130968783,
      2130968823,
      2130968824,
      2130968825,
      2130968829,
      2130968830,
      2130968831,
      2130968974,
      2130968975,
      2130968976,
      2130968977,
      2130968978,
  };

  public static final
  int[] attrIds81 = {
      16842804,
      2130968780,
      2130968781,
  };

  /**
   * There are 30 entries. The six consecutive ids 2130968734 to 2130968739 sit at indices 5 to 10
   * here but at 3 to 8 in attrIds01, a two-place offset caused by the extra leading ids.
   */
  public static final
  int[] attrIds82 = {
      16842927,
      16843072,
      2130968663,
      2130968712,
      2130968713,
      2130968734,
      2130968735,
      2130968736,
      2130968737,
      2130968738,
      2130968739,
      2130968948,
      2130968949,
      2130968953,
      2130968958,
      2130968960,
      2130968961,
      2130968980,
      2130969034,
      2130969035,
      2130969036,
      2130969107,
      2130969109,
      2130969110,
      2130969111,
      2130969112,
      2130969113,
      2130969114,
      2130969115,
      2130969116,
  };

  public static final
  int[] attrIds83 = {
      16842752,
      16842970,
      2130968968,
      2130968969,
      2130969097,
  };

  public static final
  int[] attrIds84 = {
      16842964,
      2130968631,
      2130968632,
  };

  /**
   * This is the final array. Its first id, 16842960, also appears in attrIds10, attrIds34,
   * attrIds45, attrIds58 and attrIds59. Its second id, 16842994, opens attrIds08 and is the second
   * entry of attrIds77.
   */
  public static final
  int[] attrIds85 = {
      16842960,
      16842994,
      16842995,
  };

}
