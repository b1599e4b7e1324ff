1 solA
F: solA
NO: argi 20
NO: profhum 30
TA: layers 3 x 2
epc hccf daf
1 30 25 1.3
2 60 22 1.4
